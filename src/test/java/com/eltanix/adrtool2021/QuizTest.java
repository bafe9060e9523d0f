/*
 * Plays the quiz screen of MainActivity under Robolectric and checks the questions shown, the
 * level grid and the sounds played. The shadowed MediaPlayer reports each player it creates to a
 * listener, which adds it to players. assertPlayed checks those players and then clears the list,
 * so every click that plays a sound must be followed by assertPlayed before the next count check.
 * The click, open and clickLevel helpers idle the main looper after acting, so posted UI work is
 * done before anything is asserted. answerRight reads the number of the question shown and looks
 * up its right answer in DatabaseHelper.getQuizList.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.models.Quiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The quiz (FragmentQuiz, QuizGridAdapter) played through its screen. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Shadows of the players in the order they were created; filled by the create listener and
     * emptied by assertPlayed.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        // The host plays the sounds: MediaPlayer.create(context, R.raw.x) opens
        // android.resource://<package>/<id>, which the host must know.
        for (int raw : new int[]{R.raw.ding, R.raw.gunshot, R.raw.clap}) {
            // Each sound lasts 300 ms with no preparation delay; assertPlayed advances the looper
            // by the same 300 ms so every player can complete.
            ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // Registered before launch, so players created while the quiz screen opens are recorded
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.prepare();
        Host.recordStoreInstall();
        main = Host.launch();
        // Every test starts on the quiz screen at the question the app reached.
        open(R.id.action_quiz);
    }

    @Test
    public void rightAnswerDingsAndMovesOnWrongAnswerShootsAndStays() {
        // Question 1's right answer is A, so B is wrong: a gunshot plays and the number stays "1:
        // ".
        click(R.id.ll_quiz_button_b);
        assertPlayed(R.raw.gunshot);
        assertQuestion("1: ", "UN 1203");

        click(R.id.ll_quiz_button_a);
        assertPlayed(R.raw.ding);
        assertQuestion("2: ", "UN 1978");
    }

    @Test
    public void reopeningTheQuizShowsTheQuestionReached() {
        // Three right answers reach question 4, and going home and back must not reset it.
        answerRight(3);
        open(R.id.action_home);
        open(R.id.action_quiz);

        assertQuestion("4: ", "UN 3082");
    }

    @Test
    public void levelsOpenOnlyOnceReached() {
        GridView grid = main.findViewById(R.id.gv_quiz);
        // Four level cells: level 1 (questions 1 to 10) is at full alpha, and level 2 (11 to 20)
        // is dimmed while it is still locked.
        assertEquals(4, grid.getChildCount());
        assertLevel(0, "1", "10", false);
        assertLevel(1, "11", "20", true);
        // The open level 1 shown in a recycled cell of the locked level 2 is not dimmed.
        assertEquals(1f, grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid).getAlpha(), 0.001f);
        // Tapping the locked level leaves the quiz on question 1.
        clickLevel(1);
        assertQuestion("1: ", "UN 1203");

        // Ten right answers reach question 11, which opens level 2 and leaves level 3 (21 to 30)
        // dimmed.
        answerRight(10);
        assertLevel(1, "11", "20", false);
        assertLevel(2, "21", "30", true);
        clickLevel(0);
        assertQuestion("1: ", "UN 1203");
        // Replaying level 1 keeps level 2 open.
        answerRight(1);
        // The open level 2 jumps to its first question, 11; the locked level 3 does not move it.
        clickLevel(1);
        assertQuestion("11: ", "UN 1965");
        clickLevel(2);
        assertQuestion("11: ", "UN 1965");
    }

    @Test
    public void lastRightAnswerShowsTheTrophyAndClaps() {
        // 39 right answers reach question 40, the last, whose right answer is B.
        answerRight(39);
        assertQuestion("40: ", "UN 2800");

        click(R.id.ll_quiz_button_b);
        // Two players in order: the ding for the answer, then the clap.
        assertPlayed(R.raw.ding, R.raw.clap);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_quiz_trophy).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_quiz).getVisibility());
    }

    @Test
    public void tappingTheQuestionOpensTableAForItsUn() {
        click(R.id.tv_quiz_question);

        // The screen now shown in the activity's container.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentTableA);
        assertEquals("1203", ((FragmentTableA) shown).getAdr().getUn1AsString());
    }

    private void open(int actionId) {
        main.displayView(actionId);
        ShadowLooper.idleMainLooper();
    }

    private void click(int viewId) {
        main.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the right answer of the question shown, as many times as asked. */
    private void answerRight(int count) {
        List<Quiz> quiz = DatabaseHelper.getQuizList();
        for (int i = 0; i < count; i++) {
            String number = ((TextView) main.findViewById(R.id.tv_quiz_question_number)).getText().toString();
            // "4: " loses its non-digits to become "4", which gives list index 3; an answer letter
            // such as "A" turns into the id name ll_quiz_button_a.
            String answer = quiz.get(Integer.parseInt(number.replaceAll("\\D", "")) - 1).getAnswer();
            click(main.getResources().getIdentifier("ll_quiz_button_" + answer.toLowerCase(), "id", main.getPackageName()));
            // Also empties players and lets the ding finish before the next question is read.
            assertPlayed(R.raw.ding);
        }
    }

    private void clickLevel(int position) {
        GridView grid = main.findViewById(R.id.gv_quiz);
        // The item id passed is the position itself.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private void assertLevel(int position, String first, String last, boolean dimmed) {
        View level = ((GridView) main.findViewById(R.id.gv_quiz)).getChildAt(position);
        assertEquals(first, ((TextView) level.findViewById(R.id.tv_quiz_grid_text_top)).getText().toString());
        assertEquals(last, ((TextView) level.findViewById(R.id.tv_quiz_grid_text_bottom)).getText().toString());
        // Dimmed cells use alpha 0.45; open cells use 1.
        assertEquals(dimmed ? 0.45f : 1f, level.getAlpha(), 0.001f);
    }

    private void assertQuestion(String number, String question) {
        assertEquals(number, ((TextView) main.findViewById(R.id.tv_quiz_question_number)).getText().toString());
        assertEquals(question, ((TextView) main.findViewById(R.id.tv_quiz_question)).getText().toString());
    }

    /** The players created since the last check play these sounds, in this order, and are released when done. */
    private void assertPlayed(int... raws) {
        // The count is checked first, so an extra or missing player fails before any index is
        // read.
        assertEquals(raws.length, players.size());
        for (int i = 0; i < raws.length; i++) {
            assertEquals(sound(raws[i]), players.get(i).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
        }
        // 300 ms matches the duration registered in setUp, which is enough for every player to
        // reach END.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        players.clear();
    }

    private static DataSource sound(int raw) {
        // The same URI form that MediaPlayer.create opens, so it compares equal to the player's
        // data source.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }
}
