/*
 * Records one answered question for the score card: the question, the chosen and right answers,
 * and whether it was correct or skipped. It travels as a Parcelable: writeToParcel writes the
 * three strings and then the two flags as bytes, and CREATOR rebuilds it through the Parcel
 * constructor, which reads them back in the same order. ResultsAdapter colours the chosen answer
 * from the two flags.
 */
package ru.brivoRio.models.quiz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of one answered question, passed to the score card as a parcelable list.
 */
public class ResultModel implements Parcelable {
    private final String question;
    private final String selectedAnswer;
    private final String correctAnswer;
    private final boolean correct;
    private final boolean skipped;

    public ResultModel(String question, String selectedAnswer, String correctAnswer, boolean correct, boolean skipped) {
        this.question = question;
        this.selectedAnswer = selectedAnswer;
        this.correctAnswer = correctAnswer;
        this.correct = correct;
        this.skipped = skipped;
    }

    protected ResultModel(Parcel in) {
        // Read in the order writeToParcel writes.
        question = in.readString();
        selectedAnswer = in.readString();
        correctAnswer = in.readString();
        // Each flag was written as byte 1 for true and 0 for false; any nonzero byte reads as
        // true.
        correct = in.readByte() != 0;
        skipped = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by its name CREATOR to rebuild single objects and
     * arrays from a Parcel.
     */
    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };

    public String getQuestion() {
        return question;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isSkipped() {
        return skipped;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(selectedAnswer);
        dest.writeString(correctAnswer);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeByte((byte) (skipped ? 1 : 0));
    }
}
