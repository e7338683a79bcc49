/*
 * Runs a multi-step feedback survey whose pages, questions and answer choices are read from the
 * local database into a list of DataPages, each holding ticketGroup questions with ticketItem
 * choices. The statusOfView field selects the step. initialization() shows the rating list for
 * page 0, then radio questions for page 1, then free-text questions for page 2, and finally a
 * summary. The last answer of each step sets the next status and calls initialization() again
 * after a one-millisecond delay. Answers collect in mapDataPremises for page 0 and in rates, keyed
 * by page id and question id, for every page. On submit, the rates are either posted with Volley
 * and stored locally as sent once the server reports success, or, with no network, stored locally
 * as unsent before MainActivity is opened.
 */
package com.calvivia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvivia.MainActivity;
import com.calvivia.R;
import com.calvivia.model.DataPages;
import com.calvivia.model.UserData;
import com.calvivia.model.ticketGroup;
import com.calvivia.model.ticketItem;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.Urls;
import com.calvivia.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Holds the premises list once page 0 is shown. The adapter and the expand listener installed
     * in getGroupId both work through this reference, so initialization() assigns it before
     * loadHosts attaches the adapter.
     */
    ExpandableListView expandableListView;
    TextView tvTitleFeedback;
    LinearLayout ll_aboutyourvisit;
    ImageView ivfeedbackback;
    RadioGroup radioGroup;
    UserData data;
    DatabaseHelper db;
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is still true leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Questions of page 0, stored by loadHosts. The adapter reads its rows from this list, and the
     * summary looks up answered questions in it by group position.
     */
    private ArrayList<ticketGroup> parents;
    /**
     * Static, so it outlives one activity instance, but onCreate replaces it with an empty list
     * before the loader appends pages. The list index decides the step: index 0 holds the premises
     * ratings, 1 the radio questions and 2 the free-text questions.
     */
    private static List<DataPages> dataPages;
    /**
     * A one-element final array, so the anonymous expand listener can update the last expanded
     * group position. The value -1 means no group has been expanded yet.
     */
    final int[] prevExpandPosition = {-1};
    final int[] nextExpandPosition = {1};
    /**
     * Written by getGroupId with the group position, with position 0 stored as -1.
     */
    private int ParentClickStatus = -1;
    /**
     * Holds the last child position passed to getChildId.
     */
    private int ChildClickStatus = -1;
    /**
     * Number of questions on page 0. The premises step counts as complete only when
     * mapDataPremises holds this many entries.
     */
    int page1;
    Map<String ,String> rates = new HashMap<>();
    /**
     * Label of the most recently tapped premises choice; the click handler copies it into the
     * stored answer.
     */
    String parentcontent=null;

    /**
     * Current step: "p" for the premises list, "a" for radio questions, "t" for free-text
     * questions and "summary" for the review. It is only ever assigned string literals, which Java
     * interns, so the == checks in this class compare identical references. A string built at
     * runtime would match none of them.
     */
    String statusOfView = "p";
    /**
     * While true, every group row bind expands group 0. The first answer that is not on the last
     * premises question sets it false so the list can move on.
     */
    Boolean expandfirst = true;

    /**
     * Face drawables for rating choices on "Content" pages, chosen by the choice's row position:
     * the first choice gets emoji5 and the sixth gets emoji0.
     */
    int[] emojis = {R.drawable.emoji5,R.drawable.emoji4,R.drawable.emoji3,R.drawable.emoji2,R.drawable.emoji1,R.drawable.emoji0};
    /**
     * Premises answers keyed by group position; each value is [choice label, choice rate]. Its
     * size counts distinct answered groups, because a repeat answer overwrites the earlier entry.
     */
    Map<Integer, List<String>> mapDataPremises = new HashMap<>();
    /**
     * Holders of the row containers for screens 2 and 3, indexed by question position so that a
     * question's callback can reveal the row after it.
     */
    private LinearLayout[] linearLayoutsHolderRadio;
    private LinearLayout[] linearLayoutsHolder;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // User record from shared preferences. Its branch, industry and organisation ids go into
        // every answer that is saved or posted.
        data = SharedPrefmanager.getInstance(this).getUser();
        db=new DatabaseHelper(this);

        TextView ticketheader = findViewById(R.id.tv_feedbacksummary_username);
        ticketheader.setText("Your Name : "+ SharedPrefmanager.getInstance(this).getFeedbackFullname());

        // The back icon closes the screen directly, so any answers held in rates are dropped.
        findViewById(R.id.iv_feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });

        // Reset before loading so that pages left over from an earlier instance are not appended
        // to again.
        dataPages = new ArrayList<>();
        tvTitleFeedback = findViewById(R.id.tv_title_feedback);
        // Loads every page from the database; the method ends by building the first step.
        loadPagesDataOffline();
    }

    private void loadPagesDataOffline(){


        // Reads pages with nested cursors: the pages, then each page's content rows, then each
        // content row's rating rows. Columns are read by position; for pages these are id, name
        // and type at 0, 1 and 2.
        Cursor cursor=db.getPages();
        if( cursor.moveToFirst()){
            do{
                DataPages pages = new DataPages();
                pages.setPageId(cursor.getInt(0)+"");
                pages.setPageName(cursor.getString(1));
                pages.setPageType(cursor.getString(2));
                pages.setChildParent(new ArrayList<ticketGroup>());
                // Content rows are looked up by page id. Their columns 0 to 2 are the group id,
                // the title and the selection type, which is later compared with "single_line" and
                // "multiline".
                Cursor pagecontent=db.getPageContent(cursor.getInt(0)+"");

                if(pagecontent.moveToFirst()){
                    do{
                        ticketGroup group = new ticketGroup();
                        group.setGroupId(pagecontent.getInt(0)+"");
                        group.setGroupName(pagecontent.getString(1));
                        group.setGroupSelection(pagecontent.getString(2));
                        group.setChild(new ArrayList<ticketItem>());
                        pages.getChildParent().add(group);


                        // Rating rows for this question: column 3 is the choice label and column 2
                        // is its rate.
                        Cursor pagecontentrate=db.getPageContentRate(pagecontent.getInt(0)+"");
                        if(pagecontentrate.moveToFirst()){
                            do{
                                ticketItem item = new ticketItem();
                                // Only "Content" pages get faces. getPosition() is the row index
                                // within this question's ratings, so the second rating takes
                                // emojis[1].
                                if(pages.getPageType().contentEquals("Content")) {
                                    item.setEmoji(emojis[pagecontentrate.getPosition()]);
                                }
                                item.setItemName(pagecontentrate.getString(3));
                                item.setItemRate(pagecontentrate.getString(2));
                                group.getChild().add(item);
                            }while(pagecontentrate.moveToNext());
                        }
                        // Each inner cursor is closed once its rows are copied, before the outer
                        // cursor moves on.
                        pagecontentrate.close();

                    }while(pagecontent.moveToNext());
                }
                pagecontent.close();

                // Pages are appended in cursor order, and that order becomes the page index that
                // initialization() maps to the steps.
                dataPages.add(pages);

            }while(cursor.moveToNext());
        }
        cursor.close();


        // Runs only after all pages are loaded, because each step looks up its page by index.
        initialization();

    }

    /**
     * Shows the step named by statusOfView. It walks all pages but acts only on the page whose
     * index belongs to the current status, hiding the other steps' views; if there are fewer pages
     * than that index, nothing new is built. The summary step is handled after the loop because it
     * reads the collected answers rather than a single page.
     */
    public void initialization(){
        for(int p=0; p<dataPages.size(); p++){
            final DataPages parent = dataPages.get(p);

            // Status "p" builds page 0 as an expandable list; its child clicks later set "a".
            if(statusOfView=="p"){
                if(p==0){
                /*------------------- 1st Screens  -------------------*/
                    tvTitleFeedback.setText(parent.getPageName());
                    expandableListView = findViewById(R.id.expandableListView_premises);
                    expandableListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.expandableListView_food).setVisibility(View.GONE);
                    findViewById(R.id.expandableListView_service).setVisibility(View.GONE);
                    // Stored so that the click handling and the summary can tell when every
                    // premises question has an answer.
                    page1 = parent.getChildParent().size();
                    // Binds page 0's questions to the expandable list; the adapter's child clicks
                    // then drive the move to step "a".
                    loadHosts(parent.getChildParent());
                }
            }else if(statusOfView=="a"){
                // Status "a" hides the premises lists and builds page 1 as radio questions.
                if(p==1){
                /*------------------- 2nd Screens  -------------------*/
                    tvTitleFeedback.setText(parent.getPageName());
                    findViewById(R.id.expandableListView_premises).setVisibility(View.GONE);
                    findViewById(R.id.expandableListView_food).setVisibility(View.GONE);
                    findViewById(R.id.expandableListView_service).setVisibility(View.GONE);
                    String[] ad = {"a"};
                    secondScreenRadio(ad);
                }
            }else if(statusOfView=="t"){
                // Status "t" also hides the radio section and builds page 2 as text questions.
                if(p==2){
                    /*------------------- 3rd Screens  -------------------*/
                    tvTitleFeedback.setText(parent.getPageName());
                    findViewById(R.id.expandableListView_premises).setVisibility(View.GONE);
                    findViewById(R.id.expandableListView_food).setVisibility(View.GONE);
                    findViewById(R.id.expandableListView_service).setVisibility(View.GONE);
                    findViewById(R.id.ll_aboutyourvisit).setVisibility(View.GONE);
                    String[] ad={"a"};
                    thirdScreenTellUsMore(ad);
                }
            }
        }
        // Checked outside the loop, so the summary is built once whatever the page count.
        if(statusOfView == "summary"){
            tvTitleFeedback.setText(R.string.feedback_summary_title);
            findViewById(R.id.expandableListView_premises).setVisibility(View.GONE);
            findViewById(R.id.expandableListView_food).setVisibility(View.GONE);
            findViewById(R.id.expandableListView_service).setVisibility(View.GONE);
            findViewById(R.id.ll_aboutyourvisit).setVisibility(View.GONE);
            findViewById(R.id.ll_plztellusmore).setVisibility(View.GONE);
            forthScreenFeedbackSummary();
        }
    }

    /**
     * Builds the review screen and wires the submit button. Premises answers are listed, and
     * copied into rates, only when every page-0 question was answered. Radio and free-text answers
     * are already in rates, and their summary lines were filled as they were answered.
     */
    private void forthScreenFeedbackSummary(){


        findViewById(R.id.ll_feedbacksummary).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_btn_submit).setVisibility(View.VISIBLE);
        LinearLayout ll = findViewById(R.id.ll_feedbacksummary_premises);
        for (Map.Entry<Integer, List<String>> entry : mapDataPremises.entrySet()) {
            // Map keys are group positions, so they index the same parents list that the adapter
            // shows.
            final ticketGroup group = parents.get(entry.getKey());
            final DataPages pages = dataPages.get(0);
            if(pages.getPageType().contentEquals("Content")) {
                TextView tv_parent_summary = findViewById(R.id.tv_summary_premises);
                tv_parent_summary.setText(pages.getPageName());
                // Example: with page1 = 4 and only three groups answered, no rows are added and no
                // premises rates are stored.
                if (mapDataPremises.size()==page1){
                    TextView textSummery = new TextView(this);
                    // Html.fromHtml renders the chosen label in bold after the question title.
                    textSummery.setText(Html.fromHtml(group.getGroupName()+": <b>"+entry.getValue().get(0)+"</b>"));
                    textSummery.setTextSize(18f);
                    textSummery.setPadding(20,10,10,10);
                    textSummery.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                    textSummery.setGravity(Gravity.START);
                    textSummery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    textSummery.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                    ll.addView( textSummery );

                    // For premises questions, the choice's rate (list index 1) is the submitted
                    // value, not its label.
                    rates.put(pages.getPageId()+"@!#!@"+group.getGroupId(),entry.getValue().get(1));
                }
            }
        }



        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {

                // One report number is generated per submit and shared by every row written below,
                // so the rows of one survey stay together in the local table.
                String reportnumber=GemsUtils.generateTokenKey(36);
                // Offline path: each rates entry becomes one database row with last argument 0,
                // whereas the online path writes 1 after a successful post. The screen then closes
                // without contacting the server.
                if(!GemsUtils.isNetworkAvailable(FeedbackActivity.this)){
                    for (Map.Entry<String, String> entry : rates.entrySet()) {
                            // The key is split back into page id (ids[0]) and group id (ids[1]).
                            String [] ids = entry.getKey().split("@!#!@");
                            db.addSurvey(SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackFullname(),SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackPhoneno(),SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackEmail(),data.getBranchID(),data.getIndustryID(),ids[0],ids[1],entry.getValue(),data.getOrgID(),reportnumber,SharedPrefmanager.getInstance(FeedbackActivity.this).getTokenid(), GemsUtils.getTodayDateTime(), SharedPrefmanager.getInstance(FeedbackActivity.this).getTrainNo(), SharedPrefmanager.getInstance(FeedbackActivity.this).getCoachNo(),0);
                    }

                    FeedbackActivity.this.finish();
                    startActivity(new Intent(FeedbackActivity.this, MainActivity.class));
                }else{
                    // With a connection, the answers are posted first and stored locally only once
                    // the server reports success.
                    submitfeedback();
                }

            }
        });
    }

    /**
     * Builds the free-text step from page 2 when it is a "Question" page. Each question gets a
     * title row and an answer row, and the answer rows are stored in linearLayoutsHolder by index.
     * Only the first single_line answer row starts visible, and each Next reveals the following
     * row, so questions are answered in order. A multiline row's Next ends the step and opens the
     * summary.
     */
    private void thirdScreenTellUsMore(String[] ad){
        findViewById(R.id.ll_plztellusmore).setVisibility(View.VISIBLE);
        for(int p=0; p<dataPages.size(); p++){
            final DataPages parent = dataPages.get(p);
            if(parent.getPageType().contentEquals("Question")) {
                if(p==2) {
                    /*-------------------3rd Screens------------------*/
                    TextView tv_parent = findViewById(R.id.tv_summary_pleaseTell);
                    tv_parent.setText(parent.getPageName());
                    linearLayoutsHolder = new LinearLayout[parent.getChildParent().size()];
                    for (int i = 0; i < parent.getChildParent().size(); i++) {
                        final ticketGroup child = parent.getChildParent().get(i);

                        // Answer rows go into ll_fifth_page, and one summary line per question
                        // goes into ll_summery_fifth_page, in question order.
                        final LinearLayout ll = findViewById(R.id.ll_fifth_page);
                        final LinearLayout ll_summery = findViewById(R.id.ll_summery_fifth_page);
                        if (child.getGroupSelection().contentEquals("single_line")) {


                            LinearLayout ll_question = new LinearLayout(this);
                            // 2. set LayoutParams
                            ll_question.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // 3. set Orientation of this container
                            ll_question.setOrientation(LinearLayout.HORIZONTAL);
                            TextView textView = new TextView(this);
                            textView.setText(child.getGroupName());
                            textView.setTextSize(19f);
                            textView.setPadding(10, 10, 10, 10);
                            textView.setTextColor(Color.BLACK);
                            textView.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(lparams);
                            // The weight is set on the params object already attached to the view,
                            // so the title takes the spare width of its row.
                            lparams.weight = 1f;
                            ll_question.addView(textView);

                            final int finalP = i;
                            LinearLayout ll_questionAndButton = new LinearLayout(this);
                            // 2. set LayoutParams
                            ll_questionAndButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // 3. set Orientation of this container
                            ll_questionAndButton.setOrientation(LinearLayout.HORIZONTAL);
                            // The row's id equals the question index; the Next handler uses it to
                            // find and hide this row.
                            ll_questionAndButton.setId(i);
                            linearLayoutsHolder[i] = ll_questionAndButton;
                            // Only the first question's answer row is shown at the start.
                            if (finalP!=0) {
                                ll_questionAndButton.setVisibility(View.GONE);
                            }

                            final EditText editText = new EditText(this);
                            // 2. set LayoutParams
                            LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            editText.setLayoutParams(lparams4);
                            lparams4.setMargins(20, 0, 20, 0);
                            lparams4.weight = 1f;
                            editText.setHint("Write answer here...");
                            editText.setPadding(15, 15, 15, 15);
                            editText.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                            editText.setTextSize(18f);
                            // Keeps the answer on one line, so Enter does not add line breaks to
                            // the stored text.
                            editText.setSingleLine();
                            editText.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));


                            Button next = new Button(this);
                            // 2. set LayoutParams
                            LinearLayout.LayoutParams lparamsbtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            next.setLayoutParams(lparamsbtn);
                            lparamsbtn.setMargins(0, 0, 20, 0);
                            // A small weight next to the field's weight of 1 keeps the button
                            // narrow while the field takes most of the row.
                            lparamsbtn.weight = 0.1f;
                            next.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_green));
                            next.setText("Next");
                            next.setTextColor(getResources().getColor(R.color.colorWhite));
                            next.setTextSize(18f);
                            next.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));


                            ll_questionAndButton.addView(editText);
                            ll_questionAndButton.addView(next);


                            ll.addView(ll_question);
                            ll.addView(ll_questionAndButton);


                            final TextView textSummery = new TextView(this);
                            textSummery.setTextSize(18f);
                            textSummery.setPadding(20, 10, 10, 10);
                            textSummery.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                            textSummery.setGravity(Gravity.START);
                            textSummery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            textSummery.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            // The summary line is added empty and filled in when Next is pressed.
                            ll_summery.addView(textSummery);
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Answers containing a single quote are refused: focus returns
                                    // to the field with an error, and nothing is stored or
                                    // revealed.
                                    if (editText.getText().toString().contains("'")) {
                                        editText.requestFocus();
                                        editText.setError("Single quote not allowed");
                                    } else {
                                        // An empty answer is recorded as "NA" in both the summary
                                        // line and rates.
                                        if (editText.getText().length() == 0) {
                                            textSummery.setText(Html.fromHtml(child.getGroupName() + ": <b>" + "NA" + "</b>"));
                                            rates.put(parent.getPageId() + "@!#!@" + child.getGroupId(), "NA");
                                        } else {
                                            textSummery.setText(Html.fromHtml(child.getGroupName() + ": <b>" + editText.getText() + "</b>"));
                                            rates.put(parent.getPageId() + "@!#!@" + child.getGroupId(), editText.getText().toString());
                                        }
                                        // Reveals the next question's row. Example: pressing Next
                                        // on question 0 shows linearLayoutsHolder[1] and hides row
                                        // 0.
                                        int nextIndex = finalP + 1;
                                        linearLayoutsHolder[nextIndex].setVisibility(View.VISIBLE);
                                        // findViewById on a view checks its own id first, so this
                                        // returns the row itself and hides it.
                                        ll_questionAndButton.findViewById(ll_questionAndButton.getId()).setVisibility(View.GONE);
                                    }
                                }
                            });


                        } else if (child.getGroupSelection().contentEquals("multiline")) {
                            LinearLayout ll_question = new LinearLayout(this);
                            // 2. set LayoutParams
                            ll_question.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // 3. set Orientation of this container
                            ll_question.setOrientation(LinearLayout.HORIZONTAL);
                            TextView textView = new TextView(this);
                            textView.setText(child.getGroupName());
                            textView.setTextSize(19f);
                            textView.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            textView.setPadding(10, 10, 10, 10);
                            textView.setTextColor(Color.BLACK);
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(lparams);
                            lparams.weight = 1f;
                            ll_question.addView(textView);


                            final int finalP = i;
                            LinearLayout ll_questionAndButton = new LinearLayout(this);
                            // 2. set LayoutParams
                            ll_questionAndButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // 3. set Orientation of this container
                            ll_questionAndButton.setOrientation(LinearLayout.HORIZONTAL);
                            ll_questionAndButton.setId(i);
                            linearLayoutsHolder[i] = ll_questionAndButton;
                            // Unlike single-line rows, a multiline row starts hidden even at index
                            // 0. It appears only when the preceding single-line question's Next
                            // reveals it.
                            ll_questionAndButton.setVisibility(View.GONE);


                            final EditText editText = new EditText(this);
                            // 2. set LayoutParams
                            LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
                            editText.setLayoutParams(lparams4);
                            lparams4.setMargins(20, 0, 20, 0);
                            lparams4.weight = 1f;
                            editText.setHint("Write answer here...");
                            editText.setPadding(15, 15, 15, 15);
                            editText.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                            editText.setTextSize(18f);
                            editText.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            // Shares its id with its row (the question index); the handler below
                            // reaches this field through that id to get its window token.
                            editText.setId(i);


                            Button next = new Button(this);
                            // 2. set LayoutParams
                            LinearLayout.LayoutParams lparamsbtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            next.setLayoutParams(lparamsbtn);
                            lparamsbtn.setMargins(0, 0, 20, 0);
                            lparamsbtn.weight = 0.1f;
                            next.setBackground(getResources().getDrawable(R.drawable.selector_btn_round_green));
                            next.setText("Next");
                            next.setTextColor(getResources().getColor(R.color.colorWhite));
                            next.setTextSize(18f);
                            next.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));

                            ll_questionAndButton.addView(editText);
                            ll_questionAndButton.addView(next);


                            ll.addView(ll_question);
                            ll.addView(ll_questionAndButton);


                            final TextView textSummery = new TextView(this);
                            textSummery.setTextSize(18f);
                            textSummery.setPadding(20, 10, 10, 10);
                            textSummery.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                            textSummery.setGravity(Gravity.START);
                            textSummery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            textSummery.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            ll_summery.addView(textSummery);
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // An empty comment is stored as "No Comments". Unlike the
                                    // single-line handler, there is no quote check here, so any
                                    // text is accepted.
                                    if (editText.getText().length() == 0) {
                                        textSummery.setText(Html.fromHtml(child.getGroupName() + ": <b>" + "No Comments" + "</b>"));
                                        rates.put(parent.getPageId() + "@!#!@" + child.getGroupId(), "No Comments");
                                    } else {
                                        textSummery.setText(Html.fromHtml(child.getGroupName() + ": <b>" + editText.getText() + "</b>"));
                                        rates.put(parent.getPageId() + "@!#!@" + child.getGroupId(), editText.getText().toString().replace("'","'"));
                                    }


                                    // Posted with a 1 ms delay, so the runnable runs after this
                                    // click handler returns. It switches to the summary, hides the
                                    // keyboard and rebuilds through initialization().
                                    Utils.delay(1, new Utils.DelayCallback() {
                                        @Override
                                        public void afterDelay() {

                                            statusOfView = "summary";
                                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            // Hides the soft keyboard using the answer field's
                                            // window token; this works because the field finds
                                            // itself by its own id.
                                            inputMethodManager.hideSoftInputFromWindow(editText.findViewById( editText.getId() ).getWindowToken(), 0);
                                            initialization();

                                        }
                                    });

                                }
                            });
                        }


                        // A one-pixel dark grey line follows each question, whatever its selection
                        // type.
                        ImageView view = new ImageView(this);
                        // 2. set LayoutParams
                        LinearLayout.LayoutParams lparamsview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        view.setLayoutParams(lparamsview);
                        lparamsview.setMargins(10, 10, 10, 10);
                        view.setBackgroundColor(getResources().getColor(R.color.colorDarkGrey));
                        ll.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Builds the radio step from page 1 when it is a "Question" page. Each question becomes a
     * title row and a RadioGroup row kept in linearLayoutsHolderRadio, and only the first starts
     * visible. Choosing an option records it and, after a 1 ms delay, either reveals the next
     * question or, on the last one, switches to step "t".
     */
    private void secondScreenRadio(String[] ad) {


        findViewById(R.id.ll_aboutyourvisit).setVisibility(View.VISIBLE);
        for(int p=0; p<dataPages.size(); p++){
            final DataPages parent = dataPages.get(p);
            if(parent.getPageType().contentEquals("Question")) {
                /*------------------- 2nd Screens------------------*/
                if(p==1) {
                    TextView tv_parent = findViewById(R.id.tv_summary_about);
                    tv_parent.setText(parent.getPageName());
                    linearLayoutsHolderRadio = new LinearLayout[parent.getChildParent().size()];
                    // Compared with value (index + 1) to tell when the last question has been
                    // answered.
                    int parentCount = parent.getChildParent().size();
                    for (int i = 0; i < parent.getChildParent().size(); i++) {
                        final int finalP = i;
                        // One-based position of this question, captured for the delayed callback.
                        final int value = finalP + 1;
                        final ticketGroup child = parent.getChildParent().get(finalP);

                        final LinearLayout ll = findViewById(R.id.ll_forth_page);
                        final LinearLayout ll_summery = findViewById(R.id.ll_summery_forth_page);
                        LinearLayout ll_question = new LinearLayout(this);
                        // 2. set LayoutParams
                        ll_question.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // 3. set Orientation of this container
                        ll_question.setOrientation(LinearLayout.HORIZONTAL);
                        TextView textView = new TextView(this);
                        textView.setText(child.getGroupName());
                        textView.setTextSize(19f);
                        textView.setPadding(10, 10, 10, 10);
                        textView.setTextColor(Color.BLACK);
                        textView.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(lparams);
                        lparams.weight = 1f;
                        ll_question.addView(textView);



                        LinearLayout ll_questionAndButton = new LinearLayout(this);
                        // 2. set LayoutParams
                        ll_questionAndButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // 3. set Orientation of this container
                        ll_questionAndButton.setOrientation(LinearLayout.HORIZONTAL);
                        // The row's id is the question index; the change handler uses it to find
                        // and hide this row.
                        ll_questionAndButton.setId(finalP);
                        linearLayoutsHolderRadio[finalP] = ll_questionAndButton;
                        // Only the first question's options are visible at the start.
                        if(finalP!=0){
                            ll_questionAndButton.setVisibility(View.GONE);
                        }

                        RadioGroup radioGroup = new RadioGroup(this); //create the RadioGroup
                        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams2.setMargins(16, 0, 16, 0);
                        radioGroup.setOrientation(RadioGroup.VERTICAL);
                        radioGroup.setLayoutParams(lparams2);

                        // One radio button per rating choice, labelled with the choice name.
                        for (int j = 0; j < child.getChild().size(); j++) {
                            ticketItem item = child.getChild().get(j);
                            RadioButton rdbtn = new RadioButton(this);
                            rdbtn.setText(item.getItemName());
                            rdbtn.setTextSize(18f);
                            rdbtn.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                            // Each option's id is its index within this question. The ids repeat
                            // across questions, but lookups are made inside a single RadioGroup.
                            rdbtn.setId(j);
                            rdbtn.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                            radioGroup.addView(rdbtn);
                        }
                        ll_questionAndButton.addView(radioGroup);

                        ll.addView(ll_question);
                        ll.addView(ll_questionAndButton);

                        final TextView textSummery = new TextView(this);
                        textSummery.setTextSize(18f);
                        textSummery.setPadding(20, 10, 10, 10);
                        textSummery.setTextColor(getResources().getColor(R.color.colorDarkGrey));
                        textSummery.setGravity(Gravity.START);
                        textSummery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        textSummery.setTypeface(ResourcesCompat.getFont(this, R.font.quicksand_medium));
                        ll_summery.addView(textSummery);

                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            public void onCheckedChanged( RadioGroup radioGroup, @IdRes int i) {
                                // This will get the radiobutton that has changed in its check state
                                RadioButton checkedRadioButton = radioGroup.findViewById(i);
                                // findViewById returns null when the check was cleared (-1) or the
                                // id is not in this group; in both cases nothing is recorded.
                                if (checkedRadioButton != null){
                                    if (i > -1 ) {

                                        textSummery.setText(Html.fromHtml(child.getGroupName() + ": <b>" + checkedRadioButton.getText() + "</b>"));
                                        // Radio answers are stored as the option's label text, not
                                        // its rate.
                                        rates.put(parent.getPageId() + "@!#!@" +child.getGroupId(), checkedRadioButton.getText().toString());

                                        Utils.delay(1, new Utils.DelayCallback() {
                                            @Override
                                            public void afterDelay() {
                                                // Example: with three questions, answering index 2
                                                // gives value 3 == parentCount, so the step moves to
                                                // "t". Answering index 0 instead shows row 1 and
                                                // hides row 0.
                                                if (parentCount==value) {
                                                    statusOfView = "t";
                                                    initialization();
                                                } else {
                                                    int nextIndex = finalP + 1;
                                                    linearLayoutsHolderRadio[nextIndex].setVisibility(View.VISIBLE);
                                                    ll_questionAndButton.findViewById(ll_questionAndButton.getId()).setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }

                                }

                            }
                        });

                        ImageView view = new ImageView(this);
                        // 2. set LayoutParams
                        LinearLayout.LayoutParams lparamsview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        view.setLayoutParams(lparamsview);
                        lparamsview.setMargins(10, 10, 10, 10);
                        view.setBackgroundColor(getResources().getColor(R.color.colorDarkGrey));
                        ll.addView(view);
                    }
                }
            }
        }

    }



    /**
     * Ignores a null list; otherwise keeps the list in parents and attaches a new adapter, which
     * reads from parents on every bind.
     */
    private void loadHosts( ArrayList<ticketGroup> parents) {
        if (parents==null)
            return;
        this.parents = parents;
        MyExpandableListAdapter adapter = new MyExpandableListAdapter();
        expandableListView.setAdapter(adapter);
    }

    /**
     * Adapter for the premises step over the parents list: groups are questions and children are
     * their rating choices. A child tap records the answer and opens the next question, and group
     * binds show the choice of each answered question.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        public MyExpandableListAdapter() {
            inflater = LayoutInflater.from(FeedbackActivity.this);
        }
        ticketItem item;

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final ticketGroup group = parents.get(groupPosition);
            // A new row is inflated on every call instead of reusing convertView, so rows never
            // carry state over from earlier binds.
            View convertview = inflater.inflate(R.layout.ticket_group, parent, false);
            TextView parentTitle = convertview.findViewById(R.id.listTitle);
            parentTitle.setText(group.getGroupName());


            // Resolves the check icon by resource name on each bind.
            int checkIcon  = FeedbackActivity.this.getResources().getIdentifier("ic_check", "drawable", FeedbackActivity.this.getPackageName());


            // Until the first answer clears expandfirst, each group bind asks the list to expand
            // group 0.
            if(expandfirst){
                expandableListView.expandGroup(0,true);
            }
            List<ticketItem> data = new ArrayList<>();

            // On the premises step, each stored answer is copied into its group object (icon,
            // label and rate). This row's icon and text are then set from its own group, so an
            // answered row shows its chosen label.
            if(statusOfView=="p"){

                for (Map.Entry<Integer, List<String>> entry : mapDataPremises.entrySet()) {
                    List<String > mapdata = entry.getValue();
                        parents.get(entry.getKey()).setRateView(checkIcon);
                        parents.get(entry.getKey()).setGroupRate(mapdata.get(0));
                        parents.get(entry.getKey()).setGroupRateNo(mapdata.get(1));
                        ((ImageView) convertview.findViewById(R.id.iv_check)).setImageResource(group.getRateView());
                        ((TextView) convertview.findViewById(R.id.tv_ratecontent_ticket_group)).setText(group.getGroupRate());

                }
            }
            return convertview;
        }



        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Gets the choice at this position of this group's list.
            final ticketItem child = parents.get(groupPosition).getChild().get(childPosition);
            View convertview = inflater.inflate(R.layout.ticket_item, parent, false);
            TextView childTitle = convertview.findViewById(R.id.expandedListItem);
            childTitle.setText(child.getItemName());
            // The background is the emoji resource assigned at load time, which is set only for
            // "Content" pages.
            convertview.findViewById(R.id.iv_emoji).setBackgroundResource(child.getEmoji());


            try {
                convertview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View view) {

                         // Stored on the activity so the label is available when building the
                         // answer list below.
                         parentcontent=child.getItemName();

                        if(statusOfView=="p") {

                            // Collapses the answered question and stores its label and rate at its
                            // group position, replacing any earlier answer.
                            expandableListView.collapseGroup(groupPosition);
                            List<String > mappingdata = new ArrayList<>();
                            mappingdata.add(parentcontent);
                            mappingdata.add(child.getItemRate());
                            mapDataPremises.put(groupPosition,mappingdata);
                            // Not the last question: open the next one. If this answer completed
                            // the map, switch to step "a" after a 1 ms delay.
                            if (groupPosition < page1-1) {
                                expandfirst = false;
                                expandableListView.expandGroup(groupPosition + 1,true);
                                if (mapDataPremises.size()==page1){
                                    Utils.delay(1, new Utils.DelayCallback() {
                                        @Override
                                        public void afterDelay() {
                                            statusOfView = "a";
                                            initialization();
                                        }
                                    });
                                }
                            } else {
                                // Last question: move to step "a" only if every question now has
                                // an answer. Example: with page1 = 4 and group 1 unanswered,
                                // answering group 3 leaves the map at 3 entries, so the list stays
                                // and group 1 can still be answered.
                                Utils.delay(1, new Utils.DelayCallback() {
                                    @Override
                                    public void afterDelay() {
                                        if (mapDataPremises.size()==page1) {
                                            statusOfView = "a";
                                            initialization();
                                        }
                                    }
                                });
                            }
                        }



                    }
                });
            }catch (Exception e){}
            return convertview;
        }

        @Override
        public int getChildrenCount( int groupPosition) {
            // A group with a null choice list reports no children.
            return (parents.get(groupPosition).getChild() != null) ? parents
                    .get(groupPosition).getChild().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Log.i("Parent",groupPosition+"=  getGroup ");
            return parents.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parents.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Refresh List rows
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            // Treats both a missing and an empty list as empty.
            return ((parents == null) || parents.isEmpty());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public long getChildId( int groupPosition,  int childPosition) {
            // Records the last child position asked for; the returned id is simply the position.
            if(ChildClickStatus != childPosition){
                ChildClickStatus = childPosition;
            }
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions declared as stable. They stay valid as long as the parents list is
            // not reordered while shown.
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parents.get(groupPosition).getChild().get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public long getGroupId(int groupPosition) {
            Log.i("Parent",groupPosition+"=  getGroupId " + ParentClickStatus);

            // Stores the position, except that group 0 is stored as -1.
            ParentClickStatus = groupPosition;
            if(ParentClickStatus==0){
                ParentClickStatus=-1;
            }

            // Installs the expand listener on every call, each time replacing the previous one.
            // The listener collapses the last expanded group when a different one opens, so at
            // most one group stays expanded.
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // keep only one group expanded at a time
                    if(prevExpandPosition[0] >=0 && (prevExpandPosition[0] != groupPosition)){
                        expandableListView.collapseGroup(prevExpandPosition[0]);
                    }
                    prevExpandPosition[0] = groupPosition;
                }
            });

            return groupPosition;
        }

    }

    private void submitfeedback(){

        // Checked again here, so calling this without a connection shows a toast instead of
        // queuing a request.
        if(!GemsUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            return;
        }


        // The dialog is removed in both the success and the error listener.
        GemsUtils.showProgressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_FEEDBACK_SUBMIT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GemsUtils.removeProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success") == 1) {

                                // This report number is made when the reply arrives and is
                                // separate from the reportToken parameter posted below.
                                String reportnumber=GemsUtils.generateTokenKey(36);
                                for (Map.Entry<String, String> entry : rates.entrySet()) {
                                    String [] ids = entry.getKey().split("@!#!@");
                                    db.addSurvey(SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackFullname(),SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackPhoneno(),SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackEmail(),data.getBranchID(),data.getIndustryID(),ids[0],ids[1],entry.getValue(),data.getOrgID(),reportnumber,SharedPrefmanager.getInstance(FeedbackActivity.this).getTokenid(), GemsUtils.getTodayDateTime(), SharedPrefmanager.getInstance(FeedbackActivity.this).getTrainNo(), SharedPrefmanager.getInstance(FeedbackActivity.this).getCoachNo(),1);
                                }

                                Toast.makeText(FeedbackActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                 FeedbackActivity.this.finish();
                                Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(FeedbackActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FeedbackActivity.this, "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GemsUtils.removeProgressDialog();
                        // Shows Volley's error message; the activity stays open with all answers
                        // intact.
                        Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fullname", SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackFullname());
                params.put("phoneno", SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackPhoneno());
                params.put("emailid", SharedPrefmanager.getInstance(FeedbackActivity.this).getFeedbackEmail());
                params.put("branchId", data.getBranchID());
                params.put("indId", data.getIndustryID());
                params.put("orgID", data.getOrgID());
                params.put("reportToken", SharedPrefmanager.getInstance(FeedbackActivity.this).getTokenid());
                params.put("trainno", SharedPrefmanager.getInstance(FeedbackActivity.this).getTrainNo());
                params.put("coachno", SharedPrefmanager.getInstance(FeedbackActivity.this).getCoachNo());
                // Marks this submission as online.
                params.put("survey_type", "online");
                // i numbers the entries in HashMap iteration order; the key inside each value is
                // the only link to its question.
                int i=0;
                for (Map.Entry<String, String> entry : rates.entrySet()) {
                    params.put("values["+i+"]", entry.getKey() + "@!#!@" +entry.getValue());
                    Log.e("FeedbackActivity",entry.getKey() + "@!#!@" +entry.getValue());
                    i++;
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Form encoding matches the key/value map returned by getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Queued on the shared request queue; the listeners above run on the main thread when the
        // reply arrives.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the page structure for the user's branch from the server and builds the same
     * DataPages tree as loadPagesDataOffline, reading pages from the first element of
     * "beatle_industry". Pages are appended to dataPages, and initialization() runs once all of
     * them are parsed. A reply without success == 1, or with malformed JSON, shows a toast and
     * builds nothing.
     */
    private void loadPagesData(){

        if(!GemsUtils.isNetworkAvailable(this))
        {
            Toast.makeText(this, "Internet is required!", Toast.LENGTH_SHORT).show();
            return;
        }


        GemsUtils.showProgressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_FEEDBACK_PAGE_CONTENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GemsUtils.removeProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success") == 1) {
                                Toast.makeText(FeedbackActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();


                                // Only the first object of the "beatle_industry" array is read;
                                // its "pages" array supplies the page list.
                                JSONArray feedbackpages = obj.getJSONArray("beatle_industry").getJSONObject(0).getJSONArray("pages");

                                for (int i = 0; i < feedbackpages.length(); i++) {
                                    final JSONObject obj2 = feedbackpages.getJSONObject(i);
                                    final  DataPages pages = new DataPages();
                                    pages.setPageId(obj2.getString("pid"));
                                    pages.setPageName(obj2.getString("pagename"));
                                    pages.setPageType(obj2.getString("pagetype"));
                                    pages.setChildParent(new ArrayList<ticketGroup>());


                                    final JSONArray subPages = obj2.getJSONArray("pageContent");
                                    for (int j = 0; j < subPages.length(); j++) {
                                        JSONObject obj3 = subPages.getJSONObject(j);
                                        ticketGroup group = new ticketGroup();
                                        group.setGroupId(obj3.getString("pageConId"));
                                        group.setGroupName(obj3.getString("pageConTitle"));
                                        group.setGroupSelection(obj3.getString("pageselection"));
                                        group.setChild(new ArrayList<ticketItem>());
                                        pages.getChildParent().add(group);

                                        JSONArray subPageRatings = obj3.getJSONArray("pageRatings");

                                        for (int k = 0; k < subPageRatings.length(); k++) {
                                            JSONObject obj4 = subPageRatings.getJSONObject(k);
                                            ticketItem item = new ticketItem();
                                            if(pages.getPageType().contentEquals("Content")) {
                                                // Ratings on "Content" pages take the face at the
                                                // rating's index, as in the offline loader.
                                                item.setEmoji(emojis[k]);
                                            }
                                            item.setItemName(obj4.getString("param"));
                                            item.setItemRate(obj4.getString("rate"));
                                            group.getChild().add(item);
                                        }
                                    }

                                    dataPages.add(pages);
                                }

                                // Starts the flow only after the whole page list is built, since
                                // the steps look up pages by index.
                                initialization();

                            } else {
                                Toast.makeText(FeedbackActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FeedbackActivity.this, "Unexpected reply from the server", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GemsUtils.removeProgressDialog();
                        Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Only the branch id is sent; the reply holds every page for that branch.
                params.put("branchId", data.getBranchID());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * The first press shows a hint and sets the flag; a second press within 2000 ms goes back. The
     * Handler uses the looper of the thread it is created on, here the UI thread.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Helper that runs a callback after a delay on a Handler created by the caller.
     */
    private static class Utils {
        /**
         * new Handler() binds to the calling thread's Looper, so callers must be on a thread that
         * has one, here the UI thread. The callback then runs on that thread after at least millis
         * milliseconds; with 1, that means after the current event has been handled.
         */
        public static void delay( int millis,  final DelayCallback delayCallback){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayCallback.afterDelay();
                }
            }, millis);
        }

        /**
         * Implemented inline by each caller with the step change or row reveal to run after the
         * delay.
         */
        public interface DelayCallback {
            void afterDelay();
        }
    }
}
