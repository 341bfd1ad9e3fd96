package ru.brivoRio.models.quiz;

import java.util.ArrayList;

/**
 * One quiz question: its text, the answers, the index of the right one (-1 = any) and the
 * background of each answer.
 */
public class QuizModel {
    private final String question;
    private final ArrayList<String> answers;
    private final int correctAnswer;
    private final ArrayList<String> answerBackgrounds;

    public QuizModel(String question, ArrayList<String> answers, int correctAnswer, ArrayList<String> answerBackgrounds) {
        this.question = question;
        this.answers = answers;
        this.correctAnswer = correctAnswer;
        this.answerBackgrounds = answerBackgrounds;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public ArrayList<String> getAnswerBackgrounds() {
        return answerBackgrounds;
    }
}
