/*
 * Builds a tree of parsed markup nodes in which each constructor links the new node into its
 * parent's child list. Callers therefore build the tree just by constructing nodes top-down with
 * their parents. They then walk it with findChild, getChild and getParent and read text and
 * attributes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Internally used class for XML/HTML parsing
 */
public final class XmlElement{
    private String name;
    private int index;
    private Hashtable attributes;
    private Vector children;
    private String text;
    private XmlElement parent = null;

    public XmlElement(XmlElement parent, String name, int index){
        this(parent, name, null, index);
    }

    public XmlElement(XmlElement parent, String name,
                      Hashtable attributes, int index){
        this.parent = parent;
        if(parent!=null){
            // The child is appended to the parent's Vector, so siblings keep the order in which
            // they were constructed.
            parent.addChild(this);
        }
        this.name = name;
        this.attributes = attributes;
        this.index = index;
        // children is created empty for every node and is never null, so the child count and
        // lookup methods need no null check.
        this.children = new Vector();
    }

    // exact match first, then a lower-cased match
    public final XmlElement findChild(String name){
        int i;
        for(i = 0; i < this.children.size(); i++){
            XmlElement element = (XmlElement)this.children.elementAt(i);
            if(name.equals(element.getName())){
                return element;
            }
        }

        // The second pass helps only when the caller's name contains upper-case letters and the
        // stored name is lower case. A null name throws NullPointerException.
        name = name.toLowerCase();
        for(i = 0; i < this.children.size(); i++){
            XmlElement element = (XmlElement)this.children.elementAt(i);
            if(name.equals(element.getName())){
                return element;
            }
        }

        // Reached when neither pass matches, which includes a node with no children.
        return null;
    }
    public final XmlElement getChild(int i){
        // An index outside 0 to getChildCount() - 1 throws ArrayIndexOutOfBoundsException from the
        // Vector.
        return(XmlElement)this.children.elementAt(i);
    }
    private void addChild(XmlElement child){
        this.children.addElement(child);
    }
    public final int getChildCount(){
        return this.children.size();
    }

    public final String getText(){
        return this.text;
    }
    public final void setText(String text){
        this.text = text;
    }
    
    private String getName(){
        return this.name;
    }
    private void setName(String name){
        this.name = name;
    }
    
    public final XmlElement getParent(){
        return this.parent;
    }
    private void setParent(XmlElement parent){
        this.parent = parent;
    }

    private int getIndex(){
        return this.index;
    }
    private void setIndex(int index){
        this.index = index;
    } 
    
    private Hashtable getAttributes(){
        return this.attributes;
    }
    private void setAttributes(Hashtable attributes){
        this.attributes = attributes;
    } 
    public final String getAttribute(String key){
        // attributes is null for nodes made with the three-argument constructor, so every key then
        // yields null; otherwise the stored value is cast to String.
        return this.attributes == null ? null : (String)this.attributes.get(key);
    }
}
