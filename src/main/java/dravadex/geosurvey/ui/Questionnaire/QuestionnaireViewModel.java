/*
 * Declares an empty ViewModel subclass that holds no state and adds no behaviour.
 */
package dravadex.geosurvey.ui.Questionnaire;

import androidx.lifecycle.ViewModel;

public class QuestionnaireViewModel extends ViewModel {
}
