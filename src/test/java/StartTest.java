/*
 * Starts the program in the emulator and checks that AppController.instance is set.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsAndReachesItsFirstNode()
    {
        Phone.start();
        assertNotNull(AppController.instance);
    }
}
