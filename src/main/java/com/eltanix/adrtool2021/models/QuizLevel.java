/*
 * Quiz levels are carved out of one flat question list, each level a fixed index range given by
 * QuizLevelNoEnum. getQuizLevelsFromAll checks each range against the list and wraps only ranges
 * that fit, and getQuizQuestion turns a question index into a position within its level.
 */
package com.eltanix.adrtool2021.models;

import com.eltanix.adrtool2021.enums.QuizLevelNoEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuizLevel {

    private QuizLevelNoEnum quizLevelNo;
    private List<Quiz> quizLevel;


    private QuizLevel(QuizLevelNoEnum levelNo, List<Quiz> all) {
        this.quizLevelNo = levelNo;
        // The end index is inclusive, hence +1; subList returns a view backed by the passed list,
        // not a copy.
        this.quizLevel = all.subList(levelNo.getLevelStartIndex(), levelNo.getLevelEndIndex() + 1);
    }

    public Quiz getQuizQuestion(int index) {
        // The enum converts the question index into an offset within this level's slice before
        // lookup.
        int levelQuestionIndex = this.quizLevelNo.getLevelIndexFromQuestionIndex(index);
        return this.quizLevel.get(levelQuestionIndex);
    }

    public QuizLevelNoEnum getQuizLevelNo() {
        return this.quizLevelNo;
    }


    private static boolean isLevelAvailable(QuizLevelNoEnum quizLevel, List<Quiz> all) {

        boolean result = false;
        try {
            // subList throws IndexOutOfBoundsException when the level's end index is past the list
            // size, which is caught and leaves false; a null or empty list is also false.
            if (Objects.nonNull(all) && !all.isEmpty()) result = Objects.nonNull(
                    all.subList(quizLevel.getLevelStartIndex(), quizLevel.getLevelEndIndex() + 1));
        } catch (Exception e) {
            // level range does not fit the list: level is not available
        }
        return result;
    }


    public static List<QuizLevel> getQuizLevelsFromAll(List<Quiz> all) {

        List<QuizLevel> quizLevels = new ArrayList<>();
        // Level numbers 1 to 10 are tried; unknown numbers and ranges not covered by the list are
        // skipped, so fewer than ten levels can come back.
        for (int i = 1; i < 11; i++) {
            QuizLevelNoEnum qlne = QuizLevelNoEnum.fromLevelNo(i);
            if (qlne != null && isLevelAvailable(qlne, all))
                quizLevels.add(new QuizLevel(qlne, all));
        }
        return quizLevels;
    }
}
