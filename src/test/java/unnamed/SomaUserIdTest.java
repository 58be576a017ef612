/*
 * Checks that a saved SomaUserId loads back with the same id. Host.StartPhone runs before each
 * test, and if nothing is saved after it, load must throw SomaException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.smaato.soma.SomaException;

import Meltato.Host;

public class SomaUserIdTest {

    @Before
    public void newPhone() {
        Host.StartPhone();
    }

    @Test
    public void savedIdLoadsAgain() {
        new SomaUserId(123456789012L).save();
        assertEquals(123456789012L, SomaUserId.load().getUserId());
    }

    @Test(expected = SomaException.class)
    public void nothingSavedFailsToLoad() {
        SomaUserId.load();
    }
}
