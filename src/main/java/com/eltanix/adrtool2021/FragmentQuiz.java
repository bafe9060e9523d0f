/*
 * Runs a multiple-choice quiz over questions loaded from the database and grouped into levels.
 * onCreateView loads the questions and builds the levels. onResume restores two indexes saved in
 * Preferences, the furthest question reached by correct answers and the current question, then
 * rebuilds the level grid and shows the current question. Each question offers answers A, B and C,
 * shown as ADR icons or as text. A correct tap plays a sound and advances, which may unlock
 * levels; a wrong tap only plays a sound. Answering the last question correctly shows a trophy
 * panel instead.
 */
package com.eltanix.adrtool2021;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eltanix.adrtool2021.commons.ExpandableGridView;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.QuizLevelNoEnum;
import com.eltanix.adrtool2021.grid.QuizGridAdapter;
import com.eltanix.adrtool2021.models.Quiz;
import com.eltanix.adrtool2021.models.QuizLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentQuiz extends Fragment {
    /**
     * Built in onCreateView; grid positions index straight into this list.
     */
    private List<QuizLevel> quizLevels;
    /**
     * Highest question index reached through correct answers, persisted in Preferences; a level
     * unlocks once this reaches its start index.
     */
    private int lastCorrectAnswerIndex;
    /**
     * Question currently on screen, persisted so a resume shows it again.
     */
    private int currentQuestionIndex;
    /**
     * Index of the last question, count minus one; a correct answer here leads to victory instead
     * of advancing.
     */
    private int maxIndex;

    public List<QuizLevel> getQuizLevels() {
        return quizLevels;
    }

    public void setQuizLevels(List<QuizLevel> quizLevels) {
        this.quizLevels = quizLevels;
    }

    public static FragmentQuiz newInstance() {
        return new FragmentQuiz();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls onResume directly to re-read the saved indexes and redraw grid and question after
        // a configuration change; this also runs super.onResume once more.
        this.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // State is only restored and drawn once the view exists.
        if (getView() != null) {
            lastCorrectAnswerIndex = Preferences.getQuizLastCorrectAnswerIndex();
            currentQuestionIndex = Preferences.getQuizCurrentQuestionIndex();
            refreshGrid(getView());
            showQuestion(currentQuestionIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        List<Quiz> quiz = DatabaseHelper.getQuizList();
        maxIndex = quiz.size() - 1;
        quizLevels = QuizLevel.getQuizLevelsFromAll(quiz);

        return view;
    }

    private void refreshGrid(View view) {
        // A new adapter is made on each refresh so it gets the current lastCorrectAnswerIndex.
        QuizGridAdapter adapter = new QuizGridAdapter(getActivity(), quizLevels, lastCorrectAnswerIndex);
        ExpandableGridView gridView = view.findViewById(R.id.gv_quiz);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
            QuizLevel quizLevel = quizLevels.get(position);

            // Level 1 is always open; any other level opens only once progress reaches its start
            // index. Example: start index 10 with progress 9 ignores the tap, and progress 10
            // shows question 10.
            if (lastCorrectAnswerIndex >= quizLevel.getQuizLevelNo().getLevelStartIndex() || quizLevel.getQuizLevelNo() == QuizLevelNoEnum.LEVEL_1) {
                showQuestion(quizLevel.getQuizLevelNo().getLevelStartIndex());
            }
        });
    }

    private void showQuestion(int questionIndex) {
        if (getView() == null) {
            return;
        }

        defaultState();
        currentQuestionIndex = questionIndex;
        // Saved at once so a later resume reopens this same question.
        Preferences.setQuizCurrentQuestionIndex(questionIndex);

        for (QuizLevel quizLevel : quizLevels) {
            // The loop does not stop at a match; each level whose range contains the index fills
            // the same views.
            if (quizLevel.getQuizLevelNo().isQuestionIndexInRange(questionIndex)) {
                Quiz quiz = quizLevel.getQuizQuestion(questionIndex);

                TextView questionNumberTv = getView().findViewById(R.id.tv_quiz_question_number);
                // Shown numbers are one-based: index 0 appears as "1: ".
                questionNumberTv.setText(String.format(Locale.getDefault(), "%d: ", questionIndex + 1));
                TextView tv = getView().findViewById(R.id.tv_quiz_question);
                SpannableString spannableString = new SpannableString(quiz.getQuestion());
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);
                tv.setText(spannableString);
                tv.setOnClickListener((View questionView) -> {
                    FragmentManager fm = getFragmentManager();

                    if (fm != null) {
                        // The question text itself is used as the UN number key to find the table
                        // entry opened on tap.
                        Integer adrId = DatabaseHelper.getAdrIdByUN(quiz.getQuestion());
                        fm.beginTransaction().replace(R.id.container, FragmentTableA.newInstance(adrId.intValue())).addToBackStack(null).commit();
                    }
                });

                setupButton(quiz.getA(), "A", quiz.getAnswer());
                setupButton(quiz.getB(), "B", quiz.getAnswer());
                setupButton(quiz.getC(), "C", quiz.getAnswer());
            }
        }
    }

    private void setupButton(String value, String key, String answer){
        if (getView() == null) {
            return;
        }

        // An answer may join several classes with "+"; each maps to a drawable with dots turned
        // into underscores and lowercased, so "2.1+6.1" looks up adr_2_1 and adr_6_1.
        String[] classes = value.split("\\+");
        List<Drawable> icons = new ArrayList<>();
        Drawable icon;

        for (String cls : classes) {
            icon = Preferences.getInstance().getDrawable("@drawable/adr_" + cls.replaceAll("\\.", "_").toLowerCase());

            if (icon != null) {
                icons.add(icon);
            }
        }

        // Views are found by name from the key: for "B", ll_quiz_button_b, tv_quiz_text_b and
        // iv_quiz_b1 to iv_quiz_b3.
        int layoutId = Preferences.getResourceId("ll_quiz_button_" + key.toLowerCase(), R.id.class);
        LinearLayout layout = getView().findViewById(layoutId);
        layout.setOnClickListener((View view) -> {
            // Compared without regard to case, so an answer stored as "a" still matches key "A".
            boolean isCorrect = key.equalsIgnoreCase(answer);

            if(isCorrect){
                playCorrectAnswer();
                nextQuestion();
            } else {
                playWrongAnswer();
            }
        });

        int textId = Preferences.getResourceId("tv_quiz_text_" + key.toLowerCase(), R.id.class);
        // Text and all image slots are hidden first so nothing from the previous question stays
        // visible.
        layout.findViewById(textId).setVisibility(View.GONE);

        //Reset
        for (int i = 1; i <= 3; i++) {
            layout.findViewById(getImageId(key, i)).setVisibility(View.GONE);
        }

        // Resolved icons fill the image slots in order; if none resolved, the raw answer string is
        // shown as text instead.
        if (icons.size() > 0) {
            int imageNo = 1;

            for (Drawable ico : icons) {
                int imageId = getImageId(key, imageNo);
                layout.findViewById(imageId).setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(imageId)).setImageDrawable(ico);
                imageNo++;
            }
        } else {
            layout.findViewById(textId).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(textId)).setText(value);
        }
    }

    private int getImageId(String key, int index) {
        return Preferences.getResourceId("iv_quiz_" + key.toLowerCase() + index, R.id.class);
    }

    private void nextQuestion() {
        if(currentQuestionIndex < maxIndex) {
            currentQuestionIndex++;

            // Progress never moves back: with progress 20, answering question 5 moves the current
            // question to 6 and leaves progress at 20.
            if (currentQuestionIndex > lastCorrectAnswerIndex) {
                lastCorrectAnswerIndex = currentQuestionIndex;
                Preferences.setQuizLastCorrectAnswerIndex(currentQuestionIndex);
            }

            showQuestion(currentQuestionIndex);

            if (getView() == null) {
                return;
            }

            // The grid is rebuilt so levels that just became reachable respond to taps.
            refreshGrid(getView());
        } else {
            victory();
        }
    }

    private void defaultState() {
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.ll_quiz_trophy).setVisibility(View.GONE);
        getView().findViewById(R.id.ll_quiz).setVisibility(View.VISIBLE);
    }

    private void victory(){
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.ll_quiz_trophy).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.ll_quiz).setVisibility(View.GONE);
        playClap();
    }

    private void playWrongAnswer(){
        // A new player is created on each call, so quick repeated taps can play overlapping
        // sounds.
        MediaPlayer player = MediaPlayer.create(getContext(), R.raw.gunshot);
        player.setLooping(false);
        // Each sound has its own player, which is released once it has played.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    private void playCorrectAnswer(){
        MediaPlayer player = MediaPlayer.create(getContext(), R.raw.ding);
        player.setLooping(false);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    private void playClap(){
        MediaPlayer player = MediaPlayer.create(getContext(), R.raw.clap);
        player.setLooping(false);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
