/*
 * Plain holder for one ADVANCE card that Gson fills from the API and writes back out; the
 * capitalised field names are the JSON keys themselves, so exported JSON carries keys such as
 * CardNumber and Expiry. Serializable so a list of them can travel as the "dataCard" Intent extra.
 */
package com.obvedex.Model;

import java.io.Serializable;

/** One card made by the API's generate-credit-cards (ADVANCE generator). */
public class CardModel implements Serializable {

    /**
     * Renaming any field renames its JSON key and breaks the match with the server's response.
     */
    private String IssuingNetwork, CardNumber, CardType, Bank, Name, Address, Country, MoneyRange, CVV, Expiry, Pin;

    public String getIssuingNetwork() {
        return IssuingNetwork;
    }

    public void setIssuingNetwork(String issuingNetwork) {
        IssuingNetwork = issuingNetwork;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getMoneyRange() {
        return MoneyRange;
    }

    public void setMoneyRange(String moneyRange) {
        MoneyRange = moneyRange;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }

    public String getExpiry() {
        return Expiry;
    }

    public void setExpiry(String expiry) {
        Expiry = expiry;
    }

    /**
     * Pin may be null; CardResultAdapter then drops the PIN line, while other null fields print as
     * "null".
     */
    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }
}
