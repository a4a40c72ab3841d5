/*
 * Opens Instructions and About from the main menu, checks each form's title and the opening of its
 * first text item, and checks that Back returns to the main screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class FormsTest {

    /**
     * The text is read before Back is pressed, so each call starts and ends on the main screen and
     * the next call can open the menu again.
     */
    static String open(String entry) {
        Emu.key(Emu.SOFT_LEFT);
        Emu.choose(entry);
        Emu.await(entry, () -> Emu.current() instanceof Form);
        Form form = (Form) Emu.current();
        assertEquals(entry, form.getTitle());
        String text = ((StringItem) form.get(0)).getText();
        Emu.command(Emu.main.backCommand);
        Emu.await("back", () -> Emu.current() == Emu.main);
        return text;
    }

    @Test
    public void instructionsAndAboutShowTheirTextsAndBackReturns() {
        Emu.start();
        assertTrue(open("Instructions").startsWith("Your coast patrol mission"));
        assertTrue(open("About").startsWith("Coast Patrol 1.0.0\n"));
    }
}
