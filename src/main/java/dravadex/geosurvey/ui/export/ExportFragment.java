/*
 * onCreateView reads the student id and the survey medium from AppSettings, wires four buttons to
 * activities and a fifth to exportExcel, and shows that method's result message in tvmsg.
 * exportExcel builds the whole CSV in memory from AllDB queries for question set 1. Header columns
 * come from the question list and the table-question list, and each respondent's answers are
 * placed by matching question ids against those columns. The text is written to the file once, at
 * the end.
 */
package dravadex.geosurvey.ui.export;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dravadex.geosurvey.Activities.Dashboard.DeleteAccountActivity;
import dravadex.geosurvey.Activities.Dashboard.ExportAppDataActivity;
import dravadex.geosurvey.Activities.Dashboard.GenKMLActivity;
import dravadex.geosurvey.Activities.Dashboard.UploadAllResponsesActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * "Data Management": export of the database, a spreadsheet (CSV) of the answers, the KML of the
 * submitted locations, upload of all finished responses and deletion of the account.
 */
public class ExportFragment extends Fragment {

    /**
     * lUID and TextMode are read once in onCreateView and then used by exportExcel.
     */
    TextView tvmsg;
    /**
     * TextMode 0 picks the second text column of the header and option queries; any other value,
     * including the default 1, picks the first.
     */
    Integer lUID = 0, TextMode = 1;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_export, container, false);
        lUID = getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("SP_UID", 0);
        TextMode = getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("SurveyMedium", 1);
        tvmsg = (TextView) root.findViewById(R.id.tvmsg);
        open((Button) root.findViewById(R.id.btnexportdata), ExportAppDataActivity.class);
        open((Button) root.findViewById(R.id.btnuploadall), UploadAllResponsesActivity.class);
        open((Button) root.findViewById(R.id.btndeleteacc), DeleteAccountActivity.class);
        Button btnkml = (Button) root.findViewById(R.id.btnkml);
        // When chkkmldatacount returns 0 or less the button is hidden, though it is still wired
        // below.
        btnkml.setVisibility(new AllDB(getActivity()).chkkmldatacount(lUID) > 0 ? View.VISIBLE : View.GONE);
        open(btnkml, GenKMLActivity.class);
        root.findViewById(R.id.btnexcel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export runs inside the click handler, and its message replaces tvmsg's text
                // whether it succeeded or failed.
                tvmsg.setText(exportExcel());
            }
        });
        return root;
    }

    /**
     * Shared by four buttons; each listener starts the given activity from the host activity with
     * a plain Intent.
     */
    private void open(Button button, final Class<?> activity) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), activity));
            }
        });
    }

    /**
     * One row per respondent: name, mobile, an answer per question of set 1 (choice answers as
     * option texts in the survey medium) and, per column of the table question, its members'
     * answers joined by " | ". Discarded respondents (status 9) are left out.
     */
    public String exportExcel() {
        AllDB db = new AllDB(getActivity());
        // These two lists fix the column order: a question's index in them is its column index in
        // every data row.
        List<Integer> queIds = new ArrayList<>();
        List<Integer> tqueNos = new ArrayList<>();
        StringBuilder csv = new StringBuilder("RespondentId,RespondentName,RespondentMobile");
        // getexcelheader's column 0 is the question id and columns 1 and 2 are the two texts; the
        // one chosen by TextMode becomes the header cell.
        Cursor header = db.getexcelheader(1);
        while (header.moveToNext()) {
            queIds.add(header.getInt(0));
            csv.append(',').append(cell(TextMode == 0 ? header.getString(2) : header.getString(1)));
        }
        header.close();
        Cursor theader = db.getexcelheadertable(1);
        while (theader.moveToNext()) {
            // The number in column 1 is the key that member answers are later matched against,
            // through member column 10.
            tqueNos.add(theader.getInt(1));
            csv.append(',').append(cell(TextMode == 0 ? theader.getString(3) : theader.getString(2)));
        }
        theader.close();
        // Every line ends with CRLF, the usual CSV line break.
        csv.append("\r\n");

        // Counts only the respondents actually written, so discarded ones are left out of the
        // final message.
        int rows = 0;
        Cursor respondents = db.getrespondentId(lUID);
        while (respondents.moveToNext()) {
            Integer RespondentId = respondents.getInt(0);
            Cursor details = db.getRespondentdetails(RespondentId);
            // Only the first detail row is read; it supplies the name (column 0), mobile (column
            // 1) and status (column 6).
            details.moveToFirst();
            String name = details.getString(0), mobile = details.getString(1);
            boolean discarded = details.getInt(6) == 9;
            details.close();
            // Status 9 skips the respondent before any response query runs, so no line is written
            // for them.
            if (discarded) continue;
            // Slots start as null, and cell turns null into an empty field, so an unanswered
            // question leaves a blank cell.
            String[] answers = new String[queIds.size()];
            Cursor response = db.getexcelresponse(RespondentId);
            while (response.moveToNext()) {
                // Response column 2 is the question id, and ids outside the set 1 header are
                // ignored; when two responses share an id, the later one wins.
                int index = queIds.indexOf(response.getInt(2));
                if (index < 0) continue;
                int type = response.getInt(10);
                // Types 3 and 4 store option values, which getoptionsanswers turns into option
                // text in the survey medium; other types are written as stored.
                answers[index] = (type == 3 || type == 4)
                        ? db.getoptionsanswers(1, response.getInt(2), response.getString(3), TextMode)
                        : response.getString(3);
            }
            response.close();
            String[] members = new String[tqueNos.size()];
            // Serial numbers are collected and their cursor closed before the member queries, so
            // only one member cursor is open at a time.
            Cursor srnos = db.getexcelresponsetablesrno(RespondentId);
            List<Integer> srNoList = new ArrayList<>();
            while (srnos.moveToNext()) {
                srNoList.add(srnos.getInt(0));
            }
            srnos.close();
            for (Integer SrNo : srNoList) {
                Cursor member = db.getexcelresponsetable(RespondentId, SrNo);
                while (member.moveToNext()) {
                    int index = tqueNos.indexOf(member.getInt(10));
                    if (index < 0) continue;
                    int type = member.getInt(8);
                    String answer = (type == 3 || type == 4)
                            ? db.getoptionsanswerstable(1, member.getInt(2), member.getInt(10), member.getString(3), TextMode)
                            : member.getString(3);
                    // Answers for the same column are joined in the order the serial numbers came
                    // back, so two members answering A and B give "A | B".
                    members[index] = members[index] == null ? answer : members[index] + " | " + answer;
                }
                member.close();
            }
            // RespondentId is numeric and written unquoted; every other field goes through cell.
            csv.append(RespondentId).append(',').append(cell(name)).append(',').append(cell(mobile));
            for (String answer : answers) csv.append(',').append(cell(answer));
            for (String answer : members) csv.append(',').append(cell(answer));
            csv.append("\r\n");
            rows++;
        }
        respondents.close();

        File folder = new File(Environment.getExternalStorageDirectory(), "Survey_ExcelFiles");
        folder.mkdirs();
        File file = new File(folder, "Survey" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".csv");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // The UTF-8 byte order mark lets spreadsheet programs detect the encoding of non-ASCII
            // option and answer texts.
            writer.write('\ufeff');
            writer.write(csv.toString());
        } catch (Exception e) {
            // A write failure returns its message instead of the respondent count.
            return "Export failed: " + e.getMessage();
        }
        return rows + " Respondents exported to " + file.getAbsolutePath();
    }

    /**
     * Quotes every non-null value and doubles inner quotes, so commas and line breaks stay inside
     * one field: the text 5" pipe becomes "5"" pipe". Null becomes an empty, unquoted field.
     */
    private static String cell(String value) {
        return value == null ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
