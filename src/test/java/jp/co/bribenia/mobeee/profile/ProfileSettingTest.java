/*
 * Checks the two-step registration. The name screen saves the full name in MobileKeyPreferences.
 * The phone screen then saves the digits, clears the first-run flag and restarts the top menu as a
 * new task. The same preferences object is read after each step, so each assertion shows what the
 * screen just saved. The second test feeds invalid names in each language mode and invalid phone
 * numbers, and checks that nothing is saved and no screen starts.
 */
package jp.co.bribenia.mobeee.profile;

import static jp.co.bribenia.mobeee.Screens.message;
import static jp.co.bribenia.mobeee.Screens.next;
import static jp.co.bribenia.mobeee.Screens.start;
import static jp.co.bribenia.mobeee.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.TopMenuActivity;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/** Registration: the name screen, then the phone screen, back to the top menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    /**
     * Puts text into the EditText with this id.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void nameThenPhoneAreStoredAndTheTopMenuOpens() throws Exception {
        // A store with nothing saved yet, read again after each screen.
        MobileKeyPreferences prefs = new MobileKeyPreferences(RuntimeEnvironment.getApplication());
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.profileBt).performClick();
        UserNameSettingActivity name = next(top, UserNameSettingActivity.class);
        // Reached from the top menu, the name screen shows back but not home, and back finishes
        // it.
        assertEquals(View.VISIBLE, name.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, name.findViewById(R.id.homeButton).getVisibility());
        name.findViewById(R.id.back).performClick();
        assertTrue(name.isFinishing());
        top.findViewById(R.id.profileBt).performClick();
        name = next(top, UserNameSettingActivity.class);
        // The first field asks for the family name in full-width katakana, and it sits before the
        // given-name field in the same parent.
        assertEquals("姓(全角カタカナ)", ((EditText) name.findViewById(R.id.inputFirstName)).getHint().toString());
        ViewGroup fields = (ViewGroup) name.findViewById(R.id.inputFirstName).getParent();
        assertTrue(fields.indexOfChild(name.findViewById(R.id.inputFirstName)) < fields.indexOfChild(name.findViewById(R.id.inputLastName)));
        type(name, R.id.inputFirstName, "ヤマダ");
        type(name, R.id.inputLastName, "タロウ");
        name.findViewById(R.id.next).performClick();
        // The family and given names are joined with a single space.
        assertEquals("ヤマダ タロウ", prefs.getUserName());

        UserPhoneSettingActivity phone = next(name, UserPhoneSettingActivity.class);
        // Hyphens are stripped, so 090-1234-5678 is stored as 09012345678.
        type(phone, R.id.inputPhoneNo, "090-1234-5678");
        phone.findViewById(R.id.next).performClick();
        Intent home = started(phone, TopMenuActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals("09012345678", prefs.getUserPhoneNumber());
        assertFalse(prefs.isFirstFlag());

        // Opened again after registration, the screen shows the home button and prefills the saved
        // family name.
        UserNameSettingActivity again = start(UserNameSettingActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.homeButton).getVisibility());
        assertEquals("ヤマダ", ((EditText) again.findViewById(R.id.inputFirstName)).getText().toString());
        // In English mode, romanized names are accepted and uppercased, so yamada and Taro become
        // YAMADA TARO.
        again.findViewById(R.id.english).performClick();
        type(again, R.id.inputFirstName, "yamada");
        type(again, R.id.inputLastName, "Taro");
        again.findViewById(R.id.next).performClick();
        assertEquals("YAMADA TARO", prefs.getUserName());
    }

    @Test
    public void wrongNamesAndPhoneNumbersAreRefused() throws Exception {
        MobileKeyPreferences prefs = new MobileKeyPreferences(RuntimeEnvironment.getApplication());
        UserNameSettingActivity name = start(UserNameSettingActivity.class);
        // Hiragana is refused in Japanese mode.
        type(name, R.id.inputFirstName, "やまだ");
        type(name, R.id.inputLastName, "たろう");
        name.findViewById(R.id.next).performClick();
        assertEquals("姓名は全角カタカナで入力して下さい。", message());
        // In Chinese mode, an empty given name is refused with the Chinese message.
        name.findViewById(R.id.china).performClick();
        type(name, R.id.inputFirstName, "Li");
        type(name, R.id.inputLastName, "");
        name.findViewById(R.id.next).performClick();
        assertEquals("请输入正确的姓名拼音。", message());
        // Neither refusal saved a name or moved to another screen.
        assertNull(prefs.getUserName());
        assertNull(shadowOf(name).getNextStartedActivity());

        UserPhoneSettingActivity phone = start(UserPhoneSettingActivity.class);
        phone.findViewById(R.id.english).performClick();
        // A number that is too short and one with brackets are both refused. Each input doubles as
        // the assertion message, so a failure names the input that got through.
        for (String wrong : new String[] {"0901234", "090(1234)5678"}) {
            type(phone, R.id.inputPhoneNo, wrong);
            phone.findViewById(R.id.next).performClick();
            assertEquals(wrong, "Please enter the correct phone number", message());
        }
        assertNull(prefs.getUserPhoneNumber());
        assertNull(shadowOf(phone).getNextStartedActivity());
    }
}
