package com.iflytek.cloud;

/** Stand-in for the speech SDK's (iFlytek) evaluation result: the evaluator's XML result text. */
public class EvaluatorResult {
    private final String resultString;

    EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
