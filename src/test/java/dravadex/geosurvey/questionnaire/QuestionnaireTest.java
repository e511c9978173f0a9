/*
 * Drives the question-set screens end to end under Robolectric: listing the sets from the drawer,
 * previewing set 1, adding dynamic questions through the add and preview activities, and checking
 * what lands in AllDB and in the uploaded payload. Most tests start with TestSupport.signIn and
 * then openSet, and new questions go through addQuestion, which clicks through the same screens a
 * user would. Results are read back from the preview's LinearLayout by child index and from AllDB.
 * Cursors are closed through count so that no test leaks them.
 */
package dravadex.geosurvey.questionnaire;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UploadAllResponsesActivity;
import dravadex.geosurvey.Activities.Questionnaire.AddDynamicQueActivity;
import dravadex.geosurvey.Activities.Questionnaire.QuePreviewActivity;
import dravadex.geosurvey.Activities.Questionnaire.QuerdchkPreviewActivity;
import dravadex.geosurvey.Activities.Questionnaire.QuesetViewActivity;
import dravadex.geosurvey.Activities.Questionnaire.QuestionnaireActivity;
import dravadex.geosurvey.Activities.Survey.QueNumberActivity;
import dravadex.geosurvey.Activities.Survey.QueRadioActivity;
import dravadex.geosurvey.Activities.Survey.SelfieActivity;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.TestSupport;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.QueOption;

/** Issue 6: list the question sets, preview one, add dynamic questions (Q1-Q4). */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /** Q1: the drawer's questionnaire item lists the sets; a row opens that set's preview. */
    @Test
    public void drawerListsSetsAndRowOpensPreview() throws Exception {
        // A fresh mobile number gives each test its own signed-in user, so dynamic questions and
        // respondents from other tests are not counted here.
        TestSupport.signIn(TestSupport.newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        // The drawer action swaps in the set list, so the test waits for the RecyclerView to exist
        // before touching it.
        waitFor("the set list", () -> main.findViewById(R.id.recycler_view) != null);
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at a
        // 1080x1920 size before any child is read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Exactly one row, the single seeded set.
        assertEquals(1, rv.getChildCount());
        assertEquals("Household survey", ((TextView) rv.getChildAt(0).findViewById(R.id.tvqsetname)).getText().toString());
        rv.getChildAt(0).performClick();
        // Tapping the row starts QuesetViewActivity, and follow builds that started activity so
        // its views can be checked.
        QuesetViewActivity view = follow(main, QuesetViewActivity.class);
        assertEquals("Household survey", ((TextView) view.findViewById(R.id.tvQSet)).getText().toString());
    }

    /** Q2: the preview shows the questions in order, choice options, the table's columns; the menu adds a question. */
    @Test
    public void previewShowsQuestionsOptionsAndTableColumns() throws Exception {
        TestSupport.signIn(TestSupport.newMobile());
        QuesetViewActivity view = openSet();
        LinearLayout questions = view.findViewById(R.id.lvqueset);
        // One child block per question, 13 for the seeded set; each block's child 0 is the
        // numbered question text.
        assertEquals(13, questions.getChildCount());
        assertEquals("1. Name of the head of the household", text(questions, 0, 0));
        assertEquals("13. Willing to take part in a follow-up survey?", text(questions, 12, 0));
        // Block 2 is question 3, and its child 1 is the RadioGroup of options.
        RadioGroup house = (RadioGroup) ((ViewGroup) questions.getChildAt(2)).getChildAt(1);
        assertEquals("Semi-pucca", ((RadioButton) house.getChildAt(1)).getText().toString());
        // Options in the preview are shown but disabled, so they cannot be answered there.
        assertFalse(house.getChildAt(1).isEnabled());
        // In a choice block child 0 is the question text, so child 4 is the fourth option
        // checkbox.
        assertEquals("Tanker", ((CheckBox) ((ViewGroup) questions.getChildAt(3)).getChildAt(4)).getText().toString());
        // Question 7's block holds a table: child 1, then child 0, is the table itself, and its
        // first row is the header with one cell per column.
        ViewGroup table = (ViewGroup) ((ViewGroup) ((ViewGroup) questions.getChildAt(6)).getChildAt(1)).getChildAt(0);
        ViewGroup header = (ViewGroup) table.getChildAt(0);
        assertEquals(4, header.getChildCount());
        assertEquals("Government schemes availed", ((TextView) header.getChildAt(3)).getText().toString());
        // Lets queued UI work run before the menu item is looked up by its visible text.
        TestSupport.idleFor(100);
        View addItem = byText(view.getWindow().getDecorView(), "Add Question");
        assertTrue(addItem.isShown());
        addItem.performClick();
        Intent add = shadowOf(view).getNextStartedActivity();
        assertEquals(AddDynamicQueActivity.class.getName(), add.getComponent().getClassName());
        // The set id travels under "QueSetId", while openSet passes it in under "QSetId"; both
        // carry 1 here.
        assertEquals(1, add.getIntExtra("QueSetId", 0));
        // The toolbar icon leads back to the list of sets.
        view.findViewById(R.id.toolbar_icon).performClick();
        assertEquals(QuestionnaireActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    /** Q3: a number question typed in English only is saved after question 13 and asked in the next survey. */
    @Test
    public void addedNumberQuestionIsAskedAfterQuestion13() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        // Type selection 2 takes the non-choice path in addQuestion; the Marathi text is left
        // empty.
        QuesetViewActivity view = addQuestion(openSet(), "", "Number of cattle", 2);
        LinearLayout questions = view.findViewById(R.id.lvqueset);
        assertEquals(14, questions.getChildCount());
        assertEquals("14. Number of cattle", text(questions, 13, 0));
        AllDB db = new AllDB(context());
        // With the Marathi text empty, the English text is stored in the Dev field too, so neither
        // side is blank.
        assertEquals("Number of cattle", db.getQue(1, 14).getQueTextDev());
        // The new question is chained after the old last one: question 13's next id becomes 14.
        assertEquals(14, (int) db.getQue(1, 13).getNextQueId());
        assertEquals(1, count(db.Getdynamicque(uid)));

        // Respondent ids are built as uid * 100 + n; for uid 7 the first respondent would be 701.
        int respondent = uid * 100 + 1;
        db.InsertRespondent(respondent, "ASHA PATIL", "9876543210", 1);
        // The survey activities read the current respondent from ShRespondentId, so it is set
        // before question 13 opens.
        context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putInt("ShRespondentId", respondent).commit();
        QueRadioActivity q13 = Robolectric.buildActivity(QueRadioActivity.class,
                new Intent().putExtra("QueSetId", 1).putExtra("QueId", 13)).setup().get();
        ((RadioGroup) q13.findViewById(R.id.radioGroup1)).check(0);
        q13.findViewById(R.id.buttonNext).performClick();
        // Next from question 13 now opens question 14 in the number screen, because of the link
        // checked above.
        QueNumberActivity q14 = follow(q13, QueNumberActivity.class);
        assertTrue(((TextView) q14.findViewById(R.id.tvQues)).getText().toString().startsWith("Number of cattle"));
        ((EditText) q14.findViewById(R.id.editText)).setText("4");
        q14.findViewById(R.id.buttonNext).performClick();
        // Question 14 is the last in the chain, so Next goes on to the selfie step instead of
        // another question.
        follow(q14, SelfieActivity.class);
        assertEquals("4", db.getResponses(respondent, 14));
    }

    /** Q4: a multiple-choice question with options in one or both languages. */
    @Test
    public void addedChoiceQuestionKeepsItsOptions() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        // The options cover three cases: both languages, English only and Marathi only.
        QuesetViewActivity view = addQuestion(openSet(), "जनावरे", "", 4, "गाय|Cow", "|Goat", "म्हैस|");
        // Child 13 is the block of the fourteenth question.
        ViewGroup block = (ViewGroup) ((LinearLayout) view.findViewById(R.id.lvqueset)).getChildAt(13);
        assertEquals("14. जनावरे", ((TextView) block.getChildAt(0)).getText().toString());
        // Child 1 is the first option, so child 2 is the second, whose Marathi side was empty and
        // shows the English text.
        assertEquals("Goat", ((CheckBox) block.getChildAt(2)).getText().toString());
        AllDB db = new AllDB(context());
        assertEquals(4, (int) db.getQue(1, 14).getQueTpyeId());
        assertEquals("जनावरे", db.getQue(1, 14).getQueText());
        List<String> options = new ArrayList<>();
        for (QueOption o : db.getQueOptions(1, 14)) {
            options.add(o.getAnsNo() + ":" + o.getAnsText() + "/" + o.getAnsTextDev());
        }
        // Options are numbered from 1 in the order they were added, and an empty language side is
        // filled from the other: "|Goat" becomes Goat/Goat.
        assertEquals(List.of("1:Cow/गाय", "2:Goat/Goat", "3:म्हैस/म्हैस"), options);
        // Three rows in the per-user dynamic option table, one for each option added.
        assertEquals(3, count(db.Getdynamicqueoptions(uid)));
    }

    /** Empty texts and missing choices are refused; each new question is linked after the last; at five the menu refuses. */
    @Test
    public void addQuestionRulesAndFiveQuestionLimit() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        QuesetViewActivity view = openSet();
        shadowOf(view).clickMenuItem(R.id.action_addque);
        AddDynamicQueActivity add = follow(view, AddDynamicQueActivity.class);
        ((EditText) add.findViewById(R.id.edqueEng)).setText("   ");
        ((Spinner) add.findViewById(R.id.spnqtype)).setSelection(1);
        add.findViewById(R.id.buttonNext).performClick();
        assertEquals("Enter Question", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edqueEng)).setText("Milk per day");
        ((Spinner) add.findViewById(R.id.spnqtype)).setSelection(0);
        add.findViewById(R.id.buttonNext).performClick();
        assertEquals("Select Question Type", ShadowToast.getTextOfLatestToast());
        // Neither refusal moved on to another screen.
        assertNull(shadowOf(add).getNextStartedActivity());
        ((Spinner) add.findViewById(R.id.spnqtype)).setSelection(3);
        add.findViewById(R.id.buttonNext).performClick();
        QuerdchkPreviewActivity choice = follow(add, QuerdchkPreviewActivity.class);
        // A choice question cannot be saved with no options.
        choice.findViewById(R.id.buttonPreview).performClick();
        assertEquals("Please Add Options", ShadowToast.getTextOfLatestToast());
        choice.findViewById(R.id.btnaddoption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving an empty option marks the Marathi field with an error and leaves the dialog open.
        dialog.findViewById(R.id.dialogButtonSave).performClick();
        assertEquals("Please Add Option", ((EditText) dialog.findViewById(R.id.edoptionMar)).getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(choice).getNextStartedActivity());
        // None of the refused attempts stored a question; the set still ends at 13.
        assertEquals(13, (int) new AllDB(context()).maxQueId(1));

        // Five additions become questions 14 to 18.
        for (int n = 1; n <= 5; n++) {
            view = addQuestion(view, "", "Extra question " + n, 1);
        }
        AllDB db = new AllDB(context());
        // Each addition is linked after the previous last question, giving the chain 13 → 14 → 15
        // → … → 18.
        assertEquals(15, (int) db.getQue(1, 14).getNextQueId());
        assertEquals(18, (int) db.getQue(1, 17).getNextQueId());
        // The newest question has next id 0, which ends the chain.
        assertEquals(0, (int) db.getQue(1, 18).getNextQueId());
        Cursor dy = db.Getdynamicque(uid);
        dy.moveToFirst();
        // Column 9 of the first dynamic row reads 15, the same as question 14's next id after
        // question 15 was added.
        assertEquals(15, dy.getInt(9));
        dy.close();
        // With five dynamic questions stored, the menu refuses a sixth and starts nothing.
        shadowOf(view).clickMenuItem(R.id.action_addque);
        assertEquals("Reached Max limit of adding dynamic question.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    /**
     * The added questions go up with the next upload (arrays 6 and 7 of SaveResponsesnew.php) and
     * come back, linked after question 13, on a new first download.
     */
    @Test
    public void dynamicQuestionsAreUploadedAndComeBackOnNewInstall() throws Exception {
        // The mobile number is kept for the second sign-in after the wipe.
        String mobile = TestSupport.newMobile();
        int uid = TestSupport.signIn(mobile);
        addQuestion(openSet(), "", "Own a bicycle?", 3, "होय|Yes", "नाही|No");
        AllDB db = new AllDB(context());
        int respondent = uid * 100 + 1;
        db.InsertRespondent(respondent, "RAVI JOSHI", "9876500000", 1);
        db.InsertResponses(respondent, 14, "2");
        // Status 2 is the finished state, which the upload screen picks up.
        db.UpdateResponseStatus(respondent, 2);
        UploadAllResponsesActivity upload = Robolectric.buildActivity(UploadAllResponsesActivity.class).setup().get();
        follow(upload, SubmitResponseMsgActivity.class);
        // Finds this user's entry in the dynamicQuestions array of Standin.state() by its
        // StudentId.
        JSONObject held = find(Standin.state().getJSONArray("dynamicQuestions"), "StudentId", uid);
        assertEquals("Own a bicycle?", held.getJSONArray("questions").getJSONObject(0).getString("QueText"));
        assertEquals("No", held.getJSONArray("options").getJSONObject(1).getString("AnsText"));

        // Deleting the database and clearing AppSettings leaves no local trace, so the question
        // can only come back from the download.
        context().deleteDatabase("balsurvey.db");
        context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().clear().commit();
        // Signing in again with the same mobile returns the same user id.
        assertEquals(uid, TestSupport.signIn(mobile));
        db = new AllDB(context());
        assertEquals("Own a bicycle?", db.getQue(1, 14).getQueText());
        // The downloaded question is linked after question 13 again.
        assertEquals(14, (int) db.getQue(1, 13).getNextQueId());
        assertEquals("नाही", db.getQueOptions(1, 14).get(1).getAnsTextDev());
        assertEquals(1, count(db.Getdynamicque(uid)));
    }

    /**
     * Opens the preview of set 1, the seeded set, under the "QSetId" extra.
     */
    private static QuesetViewActivity openSet() {
        return Robolectric.buildActivity(QuesetViewActivity.class, new Intent().putExtra("QSetId", 1)).setup().get();
    }

    /** Adds a question from the set's preview menu as a user would; options are "Marathi|English". */
    private static QuesetViewActivity addQuestion(QuesetViewActivity view, String mar, String eng, int type, String... options) {
        // Starts the add screen from the preview's menu, the same way the Q2 test reaches it.
        shadowOf(view).clickMenuItem(R.id.action_addque);
        AddDynamicQueActivity add = follow(view, AddDynamicQueActivity.class);
        ((EditText) add.findViewById(R.id.edqueMar)).setText(mar);
        ((EditText) add.findViewById(R.id.edqueEng)).setText(eng);
        ((Spinner) add.findViewById(R.id.spnqtype)).setSelection(type);
        add.findViewById(R.id.buttonNext).performClick();
        // Types up to 2 go through the plain preview, which saves on buttonSave; higher types go
        // through the option preview.
        if (type <= 2) {
            QuePreviewActivity preview = follow(add, QuePreviewActivity.class);
            preview.findViewById(R.id.buttonSave).performClick();
            // Saving returns to a new preview of the set, which is returned so that callers can
            // chain additions.
            return follow(preview, QuesetViewActivity.class);
        }
        QuerdchkPreviewActivity preview = follow(add, QuerdchkPreviewActivity.class);
        for (String option : options) {
            preview.findViewById(R.id.btnaddoption).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The limit of -1 keeps a trailing empty part, so "म्हैस|" gives two parts and
            // texts[1] exists.
            String[] texts = option.split("\\|", -1);
            ((EditText) dialog.findViewById(R.id.edoptionMar)).setText(texts[0]);
            ((EditText) dialog.findViewById(R.id.edoptionEng)).setText(texts[1]);
            dialog.findViewById(R.id.dialogButtonSave).performClick();
        }
        // On the option preview, buttonPreview stores the question and its options and goes back
        // to the set's preview.
        preview.findViewById(R.id.buttonPreview).performClick();
        return follow(preview, QuesetViewActivity.class);
    }

    /** The view showing this text (the action bar's menu item, for one). */
    private static View byText(View root, String text) {
        // Searches depth first and returns the first TextView whose whole text matches, in child
        // order, or null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads child `child` of the block at index `question` as text; child 0 is the numbered
     * question line.
     */
    private static String text(LinearLayout questions, int question, int child) {
        return ((TextView) ((ViewGroup) questions.getChildAt(question)).getChildAt(child)).getText().toString();
    }

    static JSONObject find(JSONArray list, String key, long value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            // optLong yields 0 when the key is missing, so a search for 0 would also match an
            // object without that key.
            if (list.getJSONObject(i).optLong(key) == value) {
                return list.getJSONObject(i);
            }
        }
        // Fails the test outright when no entry matches.
        throw new AssertionError("the stand-in holds no " + key + " " + value);
    }

    private static int count(Cursor cursor) {
        // The count is read before close, since a closed Cursor can no longer be read.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
