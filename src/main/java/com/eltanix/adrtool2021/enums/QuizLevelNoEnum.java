/*
 * Maps quiz levels 1 to 4 onto blocks of ten question indexes within one zero-based question list.
 * Level n owns indexes (n-1)*10 through n*10-1. The helpers derive the block's start and end, its
 * one-based display bounds, a question's position inside the level, and a range check from that
 * rule.
 */
package com.eltanix.adrtool2021.enums;

public enum QuizLevelNoEnum {
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4);

    public static final int MAX_LEVELS = 10;
    private static final int MAX_QUESTIONS = 10;

    int levelNumber;

    QuizLevelNoEnum(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    /**
     * Returns null for any number outside 1 to 4.
     */
    public static QuizLevelNoEnum fromLevelNo(int levelNo) {
        for (QuizLevelNoEnum value : QuizLevelNoEnum.values()) {
            if (value.levelNumber == levelNo) {
                return value;
            }
        }
        return null;
    }

    /**
     * For level 3: 3*10-10 = 20.
     */
    public int getLevelStartIndex() {
        return levelNumber * MAX_QUESTIONS - MAX_QUESTIONS;
    }

    public int getLevelEndIndex() {
        // The end index is inclusive; for level 3: 3*10-1 = 29.
        return levelNumber * MAX_QUESTIONS - 1;
    }

    /**
     * Question 23 in level 3 gives 23-20 = 3. Level 1 returns the index unchanged, which matches
     * the general formula with (1-1)*10 = 0.
     */
    public int getLevelIndexFromQuestionIndex(int questionIdx) {
        return (levelNumber > 1) ? questionIdx - (levelNumber - 1) * MAX_QUESTIONS : questionIdx;
    }

    /**
     * Shifts the bound to one-based numbering for display, so level 3 shows 21 to 30.
     */
    public String getLevelStartIndexFormatted() {
        return Integer.toString(getLevelStartIndex() + 1);
    }

    public String getLevelEndIndexFormatted() {
        return Integer.toString(getLevelEndIndex() + 1);
    }

    /**
     * Both bounds are inclusive, so for level 1 the indexes 0 and 9 pass and 10 fails.
     */
    public boolean isQuestionIndexInRange(int questionIndex) {
        return questionIndex >= getLevelStartIndex() && questionIndex <= getLevelEndIndex();
    }
}
