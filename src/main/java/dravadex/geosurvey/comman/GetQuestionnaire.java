/*
 * Downloads questionnaire definitions from a SOAP web service and stores them locally through
 * AllDB. GetQuestionnaireSet sends the numeric UID and app version, walks the .NET DataSet in the
 * response (diffgram, then NewDataSet) and routes each row by the prefix of its id attribute to
 * the matching AllDB insert method. Every path returns an empty string, so the outcome shows only
 * as inserted rows, a toast when reading the response fails, or a switch to
 * GetQuestionnaire2Activity when the call itself fails.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Login.GetQuestionnaire2Activity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class GetQuestionnaire {
    String AppURL = "";
    public final String WSDL_TRAGET_NAMESPACE = "http://tempuri.org/";
    public String SOAP_ADDRESS = "";
    /**
     * Sent as the SOAPAction header in httpTransport.call, while the request body names the
     * GetQuestion operation.
     */
    public final String SOAP_ACTION = WSDL_TRAGET_NAMESPACE + "Validate";
    int j = 0;

    public GetQuestionnaire() {
        // Each GetQuestionnaireSet call builds a new HttpTransportSE from this address.
        SOAP_ADDRESS = "https://questionnaire.example/GS2021/Quest.asmx";
    }

    /**
     * The context shows the error toast and starts the fallback activity, and allDB receives one
     * insert per parsed row.
     */
    public String GetQuestionnaireSet(Integer IMEINo, String AppVersion, AllDB allDB, Context context) {

        // These locals are reused from row to row, and each branch overwrites only the fields it
        // reads before passing them on.
        String AnsNo = "" , AnsText = "", AnsTextDev = "", QueSetId = "";
        String  QueId = "", QueNo = "", QueText = "", QueTextDev = "", QueTpyeId = "",  HintText = "",  HintTextDev = "",  NextQueId = "";
        String  Status = "", MinVal = "", MaxVal = "";
        SoapObject request = new SoapObject(WSDL_TRAGET_NAMESPACE, "GetQuestion");
        SoapSerializationEnvelope envelope = null;

        // The property names pUID and pAppVersion must match the web method's parameter names,
        // because ASP.NET binds the arguments by name.
        PropertyInfo pi = new PropertyInfo();
        pi.setName("pUID");
        pi.setValue(IMEINo);
        pi.setType(Integer.class);
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("pAppVersion");
        pi.setValue(AppVersion);
        pi.setType(String.class);
        request.addProperty(pi);

        // SOAP 1.2 with dotNet set makes ksoap2 encode the properties the way an ASP.NET service
        // reads them.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            httpTransport.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            // A response with no body leaves nothing to import.
            if (result == null) {
                return "";
            }
            SoapObject obj = null;
            try {
                // The first property holds the returned DataSet, and its rows sit under diffgram
                // and then NewDataSet. If either level is missing there are no rows, and the
                // method returns early.
                obj = (SoapObject) result.getProperty(0);
                if (!obj.hasProperty("diffgram")) {
                    return "";
                }
                SoapObject diffgram = (SoapObject) obj.getProperty("diffgram");
                if (!diffgram.hasProperty("NewDataSet")) {
                    return "";
                }
                SoapObject dataSet = (SoapObject) diffgram.getProperty("NewDataSet");

                // Each child is one row, and its id attribute starts with the table name. For
                // example, "TQUESTIONS1" reaches the third branch. None of the four prefixes is a
                // prefix of another, so the order of the checks does not change which branch a row
                // takes. Rows matching none of them are read as question-set rows.
                for (int i = 0; i < dataSet.getPropertyCount(); i++) {
                    SoapObject row = (SoapObject) dataSet.getProperty(i);
                    String strVal = row.getAttribute("id").toString();
                    if (strVal.startsWith("QUESTIONS")) {
                        QueSetId = row.getPropertyAsString("QueSetId");
                        QueId = row.getPropertyAsString("QueId");
                        QueNo = row.getPropertyAsString("QueNo");
                        QueText = row.getPropertyAsString("QueText");
                        QueTextDev = row.getPropertyAsString("QueTextDev");
                        QueTpyeId = row.getPropertyAsString("QueTpyeId");
                        HintText = row.getPropertyAsString("HintText");
                        HintTextDev = row.getPropertyAsString("HintTextDev");
                        NextQueId = row.getPropertyAsString("NextQueId");
                        Status = row.getPropertyAsString("Status");
                        MinVal = row.getPropertyAsString("MinVal");
                        MaxVal = row.getPropertyAsString("MaxVal");

                        // ksoap2 renders an empty element as the text "anyType{}", so it is turned
                        // into an empty hint before storage.
                        if (HintText.equalsIgnoreCase("anyType{}")){
                            HintText = "";
                        }

                        if (HintTextDev.equalsIgnoreCase("anyType{}")){
                            HintTextDev = "";
                        }

                        // A row whose numeric field fails Integer.parseInt is printed and skipped,
                        // and the loop goes on to the next row.
                        try {
                            allDB.InsertQuestions(Integer.parseInt(QueSetId), Integer.parseInt(QueId), Integer.parseInt(QueNo), QueText, QueTextDev,
                                    Integer.parseInt(QueTpyeId), HintText, HintTextDev, Integer.parseInt(NextQueId), Integer.parseInt(Status), MinVal, MaxVal);

                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }

                    } else if (strVal.startsWith("QUEOPTIONS")) {
                        QueSetId = row.getPropertyAsString("QueSetId");
                        QueId = row.getPropertyAsString("QueId");
                        AnsNo = row.getPropertyAsString("AnsNo");
                        AnsText = row.getPropertyAsString("AnsText");
                        AnsTextDev = row.getPropertyAsString("AnsTextDev");
                        Status = row.getPropertyAsString("Status");
                        try {
                            allDB.InsertQueOptions(Integer.parseInt(QueSetId), Integer.parseInt(QueId), Integer.parseInt(AnsNo),
                                    AnsText, AnsTextDev, Integer.parseInt(Status));

                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }else if (strVal.startsWith("TQUESTIONS")) {
                        QueSetId = row.getPropertyAsString("QueSetId");
                        QueId = row.getPropertyAsString("QueId");
                        QueNo = row.getPropertyAsString("QueNo");
                        QueText = row.getPropertyAsString("QueText");
                        QueTextDev = row.getPropertyAsString("QueTextDev");
                        QueTpyeId = row.getPropertyAsString("QueTpyeId");
                        HintText = row.getPropertyAsString("HintText");
                        HintTextDev = row.getPropertyAsString("HintTextDev");
                        NextQueId = row.getPropertyAsString("NextQueId");
                        Status = row.getPropertyAsString("Status");

                        if (HintText.equalsIgnoreCase("anyType{}")){
                            HintText = "";
                        }

                        if (HintTextDev.equalsIgnoreCase("anyType{}")){
                            HintTextDev = "";
                        }
                        try {
                            allDB.InsertTableQuestions(Integer.parseInt(QueSetId), Integer.parseInt(QueId), Integer.parseInt(QueNo), QueText, QueTextDev,
                                    Integer.parseInt(QueTpyeId), HintText, HintTextDev, Integer.parseInt(NextQueId), Integer.parseInt(Status));

                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }

                    } else if (strVal.startsWith("TQUEOPTIONS")) {
                        QueSetId = row.getPropertyAsString("QueSetId");
                        QueId = row.getPropertyAsString("QueId");
                        QueNo = row.getPropertyAsString("QueNo");
                        AnsNo = row.getPropertyAsString("AnsNo");
                        AnsText = row.getPropertyAsString("AnsText");
                        AnsTextDev = row.getPropertyAsString("AnsTextDev");
                        Status = row.getPropertyAsString("Status");
                        try {
                            allDB.InsertTableQueOptions(Integer.parseInt(QueSetId), Integer.parseInt(QueId), Integer.parseInt(QueNo), Integer.parseInt(AnsNo),
                                    AnsText, AnsTextDev, Integer.parseInt(Status));

                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }else {
                        QueSetId = row.getPropertyAsString("QueSetId");
                        String QueSetName = row.getPropertyAsString("QueSetName");
                        String QueSetNameDev = row.getPropertyAsString("QueSetNameDev");
                        String FirstQueId = row.getPropertyAsString("FirstQueId");
                        String constatus = row.getPropertyAsString("Status");
                        String SurveyCnt = row.getPropertyAsString("SurveyCnt");
                        allDB.InsertQueSet(Integer.parseInt(QueSetId), QueSetName, QueSetNameDev, Integer.parseInt(FirstQueId), Integer.parseInt(constatus), Integer.parseInt(SurveyCnt));

                    }
                }


            } catch (Exception e) {
                // Any exception while walking the response, such as a failed cast or a missing id
                // attribute, shows its message and ends the import.
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                return "";
            }
            return "";
        } catch (HttpResponseException e) {
            // Only HTTP status codes of 400 or above, such as 500, open GetQuestionnaire2Activity.
            // Lower codes simply return.
            if (e.getStatusCode() > 399) {
                Intent intent = new Intent(context, GetQuestionnaire2Activity.class);
                context.startActivity(intent);
            }
            return "";
        } catch (Exception e) {
            // Any other failure of the call, such as a network or XML parsing error, opens the
            // same activity without a status check.
            Intent intent = new Intent(context, GetQuestionnaire2Activity.class);
            context.startActivity(intent);
            return "";
        }
    }
}
