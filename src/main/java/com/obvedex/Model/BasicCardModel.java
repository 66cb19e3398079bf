/*
 * Holds one BASIC card as text fields set once in the constructor, plus the date and CVV switch
 * states taken at generation time. Serializable lets an ArrayList of them travel as the "dataCard"
 * Intent extra, and Gson writes the same fields into the history row's JSON.
 */
package com.obvedex.Model;

import java.io.Serializable;

/** One card made by the BASIC generator, with the switches that say what its exports show. */
public class BasicCardModel implements Serializable {

    private String cardNum, expMonth, expYear, cardCvv;
    private boolean dateActive, cvvActive;

    public BasicCardModel(String cardNum, String expMonth, String expYear, String cardCvv, boolean dateActive, boolean cvvActive) {
        this.cardNum = cardNum;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cardCvv = cardCvv;
        this.dateActive = dateActive;
        this.cvvActive = cvvActive;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getCardCvv() {
        return cardCvv;
    }

    public boolean isDateActive() {
        return dateActive;
    }

    public boolean isCvvActive() {
        return cvvActive;
    }
}
