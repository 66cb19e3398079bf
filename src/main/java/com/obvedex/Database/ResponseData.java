/*
 * Room entity for one history row, also Serializable so HistoryResultAdapter can pass a whole row
 * as an Intent extra. Room maps each private field to a column of the same name through these
 * getters and setters, so renaming a field renames its column.
 */
package com.obvedex.Database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One saved batch of generated cards. category_resp is "1" for the BASIC generator and "2" for
 * the ADVANCE one; resp_string holds the Gson form of the card list.
 */
@Entity
public class ResponseData implements Serializable {

    /**
     * Left at 0 before insert so Room assigns the next id; higher ids are newer, which getAll's
     * order relies on.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * respType holds the chosen output format, generatedTime a preformatted text time, bin_num the
     * BIN for BASIC or the brand for ADVANCE, and resp_string the Gson JSON of the card list.
     */
    private String respType, generatedTime, bin_num, resp_string, category_resp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRespType() {
        return respType;
    }

    public void setRespType(String respType) {
        this.respType = respType;
    }

    public String getGeneratedTime() {
        return generatedTime;
    }

    public void setGeneratedTime(String generatedTime) {
        this.generatedTime = generatedTime;
    }

    public String getBin_num() {
        return bin_num;
    }

    public void setBin_num(String bin_num) {
        this.bin_num = bin_num;
    }

    public String getResp_string() {
        return resp_string;
    }

    public void setResp_string(String resp_string) {
        this.resp_string = resp_string;
    }

    public String getCategory_resp() {
        return category_resp;
    }

    public void setCategory_resp(String category_resp) {
        this.category_resp = category_resp;
    }
}
