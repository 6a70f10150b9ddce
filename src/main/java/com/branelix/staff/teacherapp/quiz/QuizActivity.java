/*
 * Fetches the category's questions from the server in a background task, then steps through them
 * by index. onCreate reads the school code and the category, wires the option listener and the
 * Next button, and starts the load when online; onPostExecute resets the state and calls
 * showQuestion. The option listener grades the first choice for a question and unlocks Next, which
 * advances index until showQuestion reaches the score screen. answered stops grading twice and
 * ignores clearCheck, and finished turns Next into a way back.
 */
package com.branelix.staff.teacherapp.quiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the questions of the subject or chapter in the "categorydetails" extra
 * (Category_Id~Category_Name~...), one at a time. A chosen option is marked right or wrong, and
 * the score shows after the last question. Back returns to QuizSubjectList.
 */
public class QuizActivity extends AppCompatActivity {
    SQLiteDatabase sql;
    /**
     * Each stays empty when the registration row or the extra is missing; schoolcode and
     * category_id are posted as the request fields.
     */
    String schoolcode = "", category_id = "", category_name = "";
    JSONArray questions = new JSONArray();
    /**
     * index is the 0-based position in questions; score counts right first answers.
     */
    int index = 0, score = 0;
    boolean answered, finished;
    TextView txtQuestionNo, txtQuestion, txtResult;
    RadioGroup rgOptions;
    /**
     * options[i] holds option number i+1, matching the keys Option1 to Option4 and the 1-based
     * Answer.
     */
    RadioButton[] options = new RadioButton[4];
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
            Cursor c = sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                schoolcode = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
        }
        try {
            // A missing extra, or one without a second part, is caught: the title falls back to
            // "Quiz", and any part not read stays empty.
            String[] parts = getIntent().getStringExtra("categorydetails").split("~");
            category_id = parts[0];
            category_name = parts[1];
        } catch (Exception e) {
        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(category_name.length() > 0 ? category_name : "Quiz");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
        txtQuestionNo = (TextView) findViewById(R.id.txtQuestionNo);
        txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        txtResult = (TextView) findViewById(R.id.txtResult);
        rgOptions = (RadioGroup) findViewById(R.id.rgOptions);
        options[0] = (RadioButton) findViewById(R.id.rbOption1);
        options[1] = (RadioButton) findViewById(R.id.rbOption2);
        options[2] = (RadioButton) findViewById(R.id.rbOption3);
        options[3] = (RadioButton) findViewById(R.id.rbOption4);
        btnNext = (Button) findViewById(R.id.btnNext);
        // Next stays off until an option is chosen.
        btnNext.setEnabled(false);
        rgOptions.setOnCheckedChangeListener((group, checkedId) -> {
            // checkedId is -1 when the group is cleared; answered stops a second choice from being
            // graded.
            if (answered || checkedId == -1) {
                return;
            }
            answered = true;
            try {
                JSONObject q = questions.getJSONObject(index);
                int right = q.getInt("Answer");
                int chosen = 1;
                // Finds the option number from the checked view; for example, rbOption3 checked
                // gives chosen 3.
                while (options[chosen - 1].getId() != checkedId) {
                    chosen++;
                }
                if (chosen == right) {
                    score++;
                    txtResult.setTextColor(0xFF2E7D32);
                    txtResult.setText("Right!");
                } else {
                    txtResult.setTextColor(0xFFC62828);
                    // Shows the text of the right option, looked up by its number.
                    txtResult.setText("Wrong! The right answer is: " + q.optString("Option" + right));
                }
            } catch (Exception e) {
            }
            // All options lock after one choice, so only the first counts.
            for (RadioButton rb : options) {
                rb.setEnabled(false);
            }
            btnNext.setEnabled(true);
        });
        btnNext.setOnClickListener(v -> {
            // On the score screen the button leads back to the subject list instead of advancing.
            if (finished) {
                onBackPressed();
            } else {
                index++;
                showQuestion();
            }
        });
        // Without a connection no load starts, so the screen stays empty and Next stays disabled.
        if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            new GetQuestions().execute();
        } else {
            showMessage("Please check your internet connection");
        }
    }

    void showQuestion() {
        // Past the last question, for example index 5 of 5 questions, the score screen replaces
        // the options.
        if (index >= questions.length()) {
            finished = true;
            txtQuestionNo.setText("Quiz completed");
            txtQuestion.setText("Your score: " + score + " / " + questions.length());
            rgOptions.setVisibility(View.GONE);
            txtResult.setText("");
            btnNext.setText("Back to Subjects");
            btnNext.setEnabled(true);
            return;
        }
        try {
            JSONObject q = questions.getJSONObject(index);
            txtQuestionNo.setText("Question " + (index + 1) + " of " + questions.length());
            txtQuestion.setText(q.getString("Question"));
            // answered is set around clearCheck so the clear's callback is ignored, then reset for
            // the new question.
            answered = true;
            rgOptions.clearCheck();
            answered = false;
            for (int i = 0; i < 4; i++) {
                String text = q.optString("Option" + (i + 1));
                options[i].setText(text);
                options[i].setEnabled(true);
                // An option with no text is hidden, so a question may offer fewer than four
                // choices.
                options[i].setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }
            txtResult.setText("");
            // The last question's button reads Finish; pressing it moves index past the end.
            btnNext.setText(index == questions.length() - 1 ? "Finish" : "Next");
            btnNext.setEnabled(false);
        } catch (Exception e) {
        }
    }

    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Every way out goes to QuizSubjectList: the toolbar arrow, Back, the score screen's button
     * and the empty-list dialog.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), QuizSubjectList.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reloading restarts the quiz from the first question with the score reset.
        if (item.getItemId() == R.id.actionRefresh && new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            new GetQuestions().execute();
        }
        if (item.getItemId() == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns "404" when the probe gets no Server header, "" on a failure, else the body: a JSON
     * array of {Question, Option1..Option4, Answer (1-4)}.
     */
    class GetQuestions extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(QuizActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            BufferedReader rd = null;
            try {
                String url = "https://www.school-portal.example/StaffMobile/GetQuestionsByCategoryForTeacherApp?";
                // A first connection only probes for a Server header; a missing or empty one gives
                // "404" and no request is sent.
                String server = new URL(url).openConnection().getHeaderField("Server");
                if (server == null || server.isEmpty()) {
                    return "404";
                }
                // A second connection sends the fields; setDoOutput makes an HTTP request a POST.
                URLConnection con = new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                // The values are inserted as they stand, for example schoolcode=123&category_id=7.
                wr.write("schoolcode=" + schoolcode + "&category_id=" + category_id);
                wr.flush();
                rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception ex) {
            } finally {
                // rd is still null after the "404" return or a failure before the reader opens;
                // that close then throws and the exception is caught.
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
            // On any failure this is "", which fails to parse in onPostExecute and ends in the "No
            // questions available." dialog.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result.equals("404")) {
                showMessage("Please check your internet connection");
                return;
            }
            try {
                questions = new JSONArray(result);
            } catch (Exception e) {
                questions = new JSONArray();
            }
            if (questions.length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuizActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("No questions available.");
                builder.setCancelable(false);
                builder.setPositiveButton("Close", (dialog, which) -> onBackPressed());
                builder.show();
                return;
            }
            // A successful load starts over with the first question and a zero score, and shows
            // the options again after a finished run.
            index = 0;
            score = 0;
            finished = false;
            rgOptions.setVisibility(View.VISIBLE);
            showQuestion();
        }
    }
}
