package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.bribenia.mobeee.R;

import org.junit.Test;

/** Profile: the user's name, phone, country and area, kept on the device; the page language. */
public class ProfileJobTest extends WebJobBase {

    private String registUser(String first, String last, String tel) throws Exception {
        send("jp/input.html", "registUser/" + enc(first) + "/" + enc(last) + "/" + tel + "/85/13/null");
        return await("notifyResult");
    }

    @Test
    public void registersTheUserWithItsErrorsAndReadsItBack() throws Exception {
        assertEquals("'registUser','姓名は全角カタカナで入力して下さい。'", registUser("ヤマダ", "Taro", "09012345678"));
        assertEquals("'registUser','電話番号は半角数字で入力して下さい。'", registUser("ヤマダ", "タロウ", "090-12"));
        assertEquals("'registUser',''", registUser("ヤマダ", "タロウ", "090-1234-5678"));

        send("jp/input.html", "requestUser");
        String user = await("notifyUser").replace("\\u0022", "\"");
        assertTrue(user, user.contains("\"firstName\":\"ヤマダ\",\"middleName\":\"\",\"lastName\":\"タロウ\","
                + "\"phone\":\"09012345678\",\"country\":\"85\",\"area\":\"13\""));
        assertTrue(await("notifyAddr").contains("{\"code\":\"JPN\",\"name\":\"日本\",\"id\":85}"));

        send("jp/input.html", "requestAddrSub/85");
        String prefectures = await("notifyAddrSub");
        assertTrue(prefectures.startsWith("'{\"data\":[{\"name\":\"北海道\",\"id\":1},") && prefectures.contains("{\"name\":\"沖縄県\",\"id\":47}]}"));
        send("jp/input.html", "requestAddrSub/61");
        assertEquals("'{\"data\":{}}'", await("notifyAddrSub"));

        prefs.setLanguageCode(3);
        send("en/input.html", "registUser/John/Smith/09012345678/185/0/Paul");
        send("en/welcome.html", "requestUserName");
        assertEquals("'JOHN','SMITH'", await("notifyUserName"));
    }

    /** requestAddr asks the server for the countries and hands them to the page. */
    @Test
    public void requestAddrSendsTheServersCountries() throws Exception {
        send("jp/input.html", "requestAddr");
        assertTrue(await("notifyAddr").contains("{\"code\":\"FRA\",\"name\":\"France\",\"id\":61}"));
    }

    @Test
    public void welcomeSavesNameAndPhoneAndSkipsHome() throws Exception {
        profile("ヤマダ", "タロウ", "090-1234-5678");
        assertEquals("'registUserPhone',''", await("notifyResult"));
        send("jp/welcome.html", "requestUserName");
        assertEquals("'ヤマダ','タロウ'", await("notifyUserName"));
        send("jp/welcome.html", "requestUserPhone");
        assertEquals("'09012345678'", await("notifyUserPhone"));
        send("jp/welcome.html", "skip");
        assertEquals("[file:///android_asset/html/jp/home.html]", WebJobBase.Recorder.urls.toString());
    }

    /** On input.html a language is a preview, undone by Home unless the profile is saved. */
    @Test
    public void languagePreviewOnInputIsUndoneUnlessSaved() throws Exception {
        send("jp/input.html", "setLanguege/3");
        assertEquals(3, prefs.getLanguageCode());
        send("en/input.html", "setLanguege/2");
        activity.findViewById(R.id.buttonHome).performClick();
        assertEquals(1, prefs.getLanguageCode());
        assertTrue(WebJobBase.Recorder.urls.contains("file:///android_asset/html/jp/welcome.html"));

        send("jp/input.html", "setLanguege/3");
        registUser("Yamada", "Taro", "09012345678");
        activity.findViewById(R.id.buttonHome).performClick();
        assertTrue(WebJobBase.Recorder.urls.contains("file:///android_asset/html/en/home.html"));
    }
}
