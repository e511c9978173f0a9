/*
 * Decides which survey screen comes next or before a given question, and returns an Intent for it.
 * It looks the question up through AllDB and maps its type id to an activity, passing the set and
 * question ids as extras. Moving forward past the last question leads to the selfie screen, and
 * moving back past the start leads to the respondent screen.
 */
package dravadex.geosurvey.comman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import dravadex.geosurvey.Activities.Survey.QueCheckboxActivity;
import dravadex.geosurvey.Activities.Survey.QueNumberActivity;
import dravadex.geosurvey.Activities.Survey.QueRadioActivity;
import dravadex.geosurvey.Activities.Survey.QueTextActivity;
import dravadex.geosurvey.Activities.Survey.RespondentActivity;
import dravadex.geosurvey.Activities.Survey.SelfieActivity;
import dravadex.geosurvey.Activities.Survey.TQueActivity;

public class Navigate {
    /**
     * QueId 0 means "start of the set" and loads the first question; any other id loads the one
     * after it. A null QueId throws when unboxed for the comparison.
     */
    public Intent toNextIntent(Activity activity, Context context, Integer QueSetId, Integer QueId) {
        Question question = null;
        Intent intent = null;
        AllDB allDB = new AllDB(context);
        if (QueId == 0) {
            question = allDB.getFirstQue(QueSetId);
        } else {
            question = allDB.getNextQue(QueSetId, QueId);
        }
        // No question found means the set is finished, so the selfie screen follows, carrying only
        // the set id.
        if (question == null) {
            //Selfie
            intent = new Intent(activity, SelfieActivity.class);
            intent.putExtra("QueSetId", QueSetId);
        } else {
            // Type ids 1 to 5 pick text, number, radio, checkbox and table screens. Any other id
            // leaves the Intent null for the caller, and a null type id throws on unboxing.
            if (question.getQueTpyeId() == 1) {
                //text
                intent = new Intent(activity, QueTextActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 2) {
                //number
                intent = new Intent(activity, QueNumberActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 3) {
                //radio
                intent = new Intent(activity, QueRadioActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 4) {
                //checkbox
                intent = new Intent(activity, QueCheckboxActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 5) {
                //Tque
                intent = new Intent(activity, TQueActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            }
        }
        return intent;
    }

    /**
     * QueId 1 goes straight to the respondent screen without a database lookup. QueId 0 goes to
     * the question with the highest id in the set, and any other id goes to the question before
     * it.
     */
    public Intent toPrevIntent(Activity activity, Context context, Integer QueSetId, Integer QueId) {
        Question question = null;
        Intent intent = null;
        AllDB allDB = new AllDB(context);
        if (QueId == 1) {
            question=null;
        }else if (QueId == 0) {
            Integer mxQueId=allDB.maxQueId(QueSetId);
            question = allDB.getQue(QueSetId,mxQueId);
        } else {
            question = allDB.getPrevQue(QueSetId, QueId);
        }
        if (question == null) {
            //Respondent
            intent = new Intent(activity, RespondentActivity.class);
            // The respondent screen gets lmode 1 and no set or question id.
            intent.putExtra("lmode",1);
        } else {
            // Same type-id-to-screen mapping as toNextIntent; an unknown type returns null.
            if (question.getQueTpyeId() == 1) {
                //text
                intent = new Intent(activity, QueTextActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 2) {
                //number
                intent = new Intent(activity, QueNumberActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 3) {
                //radio
                intent = new Intent(activity, QueRadioActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 4) {
                //checkbox
                intent = new Intent(activity, QueCheckboxActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            } else if (question.getQueTpyeId() == 5) {
                //Tque
                intent = new Intent(activity, TQueActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", question.getQueId());
            }
        }
        return intent;
    }

}
