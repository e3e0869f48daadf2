/*
 * Tests AppActivity's static dialog methods by opening a dialog, reading the newest one back
 * through the base class, checking its text, buttons or input field, and pressing a button. Each
 * button press should reach native code, so the tests compare the arguments NativeCalls recorded
 * for the matching callback. NativeCalls.of gives one argument list per call, in call order, so a
 * test that opens two dialogs expects two entries.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Test;

public class DialogsTest extends AppTestBase {

    /**
     * Dialog button ids, used both to look a button up with getButton and to press it with click.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    private static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    /**
     * Robolectric's shadow returns the view set on the dialog; the cast holds only while that view
     * is the text field itself, not a layout wrapping it.
     */
    private static EditText inputOf(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void showMessageBoxShowsTitleAndMessage() {
        AppActivity.showMessageBox("Title", "Message");

        AlertDialog dialog = latestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", messageOf(dialog));
        assertEquals("OK", dialog.getButton(OK).getText());
    }

    @Test
    public void showMessageBoxOpenURLButtonOpensTheUrl() {
        AppActivity.showMessageBoxOpenURL("T", "M", "Open", "http://example.com/page");

        click(latestDialog(), OK);

        assertEquals("http://example.com/page", nextStarted().getDataString());
    }

    @Test
    public void showAlertVoidButtonCallsNativeCode() {
        AppActivity.showAlertVoid("T", "M", "Fine");
        AlertDialog dialog = latestDialog();
        // The dialog must not be cancellable, so its button is the only way to close it.
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, OK);

        assertEquals(1, NativeCalls.of("callbackAlertVoid").size());
    }

    @Test
    public void showAlertYesNoSendsTrueOrFalse() {
        AppActivity.showAlertYesNo("T", "M", "Yes", "No");
        click(latestDialog(), OK);
        AppActivity.showAlertYesNo("T", "M", "Yes", "No");
        click(latestDialog(), CANCEL);

        // Yes sends true and No sends false, each as a one-argument call, in the order they were
        // clicked.
        assertEquals(asList(asList(true), asList(false)), NativeCalls.of("callbackAlertYesNo"));
    }

    @Test
    public void showAlertIntTakesOnly10To5000() {
        AppActivity.showAlertInt("T", "M");
        AlertDialog dialog = latestDialog();
        Button ok = dialog.getButton(OK);
        assertFalse(ok.isEnabled());
        // The range ends are tested from both sides: 9 is just below 10, 5001 just above 5000, and
        // empty text has no number.
        for (String rejected : new String[] {"9", "5001", ""}) {
            // Entering the valid 10 first turns the button on, so each rejected text must switch
            // it off again rather than leave it off.
            inputOf(dialog).setText("10");
            inputOf(dialog).setText(rejected);
            assertFalse(rejected, ok.isEnabled());
        }
        inputOf(dialog).setText("5000");
        assertTrue(ok.isEnabled());
        click(dialog, OK);

        AppActivity.showAlertInt("T", "M");
        click(latestDialog(), CANCEL);

        // The accepted 5000 comes back as a number, and Cancel sends 0.
        assertEquals(asList(asList(5000), asList(0)), NativeCalls.of("callbackAlertInt"));
    }

    @Test
    public void showAlertTextTakesOnlyText() {
        AppActivity.showAlertText("T", "M", false);
        AlertDialog dialog = latestDialog();
        Button ok = dialog.getButton(OK);
        assertFalse(ok.isEnabled());
        inputOf(dialog).setText("hi");
        assertTrue(ok.isEnabled());
        inputOf(dialog).setText("");
        assertFalse(ok.isEnabled());
        inputOf(dialog).setText("hello");
        click(dialog, OK);

        AppActivity.showAlertText("T", "M", false);
        click(latestDialog(), CANCEL);

        // Cancel sends an empty string rather than the text that was typed.
        assertEquals(asList(asList("hello"), asList("")), NativeCalls.of("callbackAlertText"));
    }
}
