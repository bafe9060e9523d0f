/*
 * Splits quiz question indices into levels of ten, converting between zero-based global indices,
 * positions within a level and one-based display numbers.
 */
package com.eltanix.adrtool2021.enums;

public enum QuizLevelNo {
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4)
            ;

    public static final int MAX_LEVELS = 10;
    /**
     * Questions per level. Every index range below is derived from it.
     */
    private static final int MAX_QUESTIONS = 10;

    int levelNumber;

    QuizLevelNo(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public static QuizLevelNo fromLevelNo(int levelNo) {
        for (QuizLevelNo e : values()) {
            if (e.levelNumber == levelNo) {
                return e;
            }
        }
        // Returns null for numbers without a constant, such as 0 or 5.
        return null;
    }

    /** start index in level
     * @return start index in level
     */
    public int getLevelStartIndex() {
        // Zero-based, so level 3 starts at 3*10-10 = 20.
        return levelNumber * MAX_QUESTIONS - MAX_QUESTIONS;
    }

    /** end index in level
     * @return end index in level
     */
    public int getLevelEndIndex() {
        // The end is inclusive, so level 3 ends at 3*10-1 = 29.
        return levelNumber * MAX_QUESTIONS - 1;
    }

    public int getLevelIndexFromQuestionIndex(int questionIndex) {
        if (levelNumber > 1) {
            // Global index 25 in level 3 becomes 25 - 20 = 5. Level 1 needs no shift.
            return questionIndex - (levelNumber -1 ) * MAX_QUESTIONS;
        }
        return questionIndex;
    }

    public String getLevelStartIndexFormatted() {
        // Adds one for display, so level 1 shows as 1 to 10.
        return Integer.toString(getLevelStartIndex() + 1);
    }

    public String getLevelEndIndexFormatted() {
        return Integer.toString(getLevelEndIndex() + 1);
    }

    public boolean isQuestionIndexInRange(int questionIndex) {
        return questionIndex >= this.getLevelStartIndex() && questionIndex <= this.getLevelEndIndex();
    }

}
