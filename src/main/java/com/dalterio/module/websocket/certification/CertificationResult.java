/*
 * Parses a JSON response string into certification fields and derives a game code from them. The
 * constructor keeps the raw string, then parseResponse reads the top-level code. Only when code is
 * 200 does it walk data, its dialog object and its certificationInfo object, filling fields
 * through the setters. A JSON syntax error is printed and swallowed.
 */
package com.dalterio.module.websocket.certification;

import com.dalterio.framework.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationResult {
    private String mData;
    private int duration;
    private int dialogState;
    private int dialogType;
    private int idConfirm;
    private  int age;
    /**
     * Kept exactly as the reg_time string; no date parsing happens here.
     */
    private String registTime;
    private String rastarUid;
    private int confirmState; //认证状态
    private int gameCode;//游戏状态
    /**
     * parseResponse never sets this field, so it stays 0 unless setGameStatus is called.
     */
    private int gameStatus;
    /**
     * The raw string is stored before parsing, so getData returns it even when parsing fails or
     * code is not 200.
     */
    public  CertificationResult(String data){
        setData(data);
        try {
            parseResponse(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void parseResponse(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        int code = JsonUtils.getInt(jsonObject,"code");
        // Any other code leaves every parsed field at its default, including gameCode 0.
        if(code == 200){
            // dialog and certificationInfo are nested inside data, not at the top level of the
            // response.
            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject,"data");
            setDuration(JsonUtils.getInt(dataObject,"duration"));
            setConfirmState(JsonUtils.getInt(dataObject,"confirm_state"));
            JSONObject dialogObject = JsonUtils.getJSONObject(dataObject,"dialog");
            setDialogState(JsonUtils.getInt(dialogObject,"state"));
            setDialogType(JsonUtils.getInt(dialogObject,"pop_type"));
            JSONObject certificationInfoObject = JsonUtils.getJSONObject(dataObject,"certificationInfo");
            setIdConfirm(JsonUtils.getInt(certificationInfoObject,"id_confirm"));
            setAge(JsonUtils.getInt(certificationInfoObject,"age"));
            setRegistTime(JsonUtils.getString(certificationInfoObject,"reg_time"));
            setRastarUid(JsonUtils.getString(certificationInfoObject,"uid"));
            int confirmState = JsonUtils.getInt(dataObject,"confirm_state");
            int popType = JsonUtils.getInt(dialogObject,"pop_type");
            // confirm_state 1 with pop_type 1 gives 2001, and with pop_type 2 gives 2000.
            // confirm_state 0 gives 2002 whatever pop_type is. Any other pair, for example
            // confirm_state 1 with pop_type 3, leaves gameCode at 0.
            if(confirmState == 1 && popType == 1){
                setGameCode(2001);
            }else if(confirmState == 1 && popType == 2){
                setGameCode(2000);
            }else if(confirmState == 0){
                setGameCode(2002);
            }
        }
    }

    @Override
    public String toString() {
        // The output includes the raw response string as well as every parsed and derived field.
        return "CertificationResult{" +
                "mData='" + mData + '\'' +
                ", duration=" + duration +
                ", dialogState=" + dialogState +
                ", dialogType=" + dialogType +
                ", idConfirm=" + idConfirm +
                ", age=" + age +
                ", registTime='" + registTime + '\'' +
                ", rastarUid='" + rastarUid + '\'' +
                ", confirmState=" + confirmState +
                ", gameCode=" + gameCode +
                ", gameStatus=" + gameStatus +
                '}';
    }

    public int getConfirmState() {
        return confirmState;
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDialogState() {
        return dialogState;
    }

    public void setDialogState(int dialogState) {
        this.dialogState = dialogState;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getIdConfirm() {
        return idConfirm;
    }

    public void setIdConfirm(int idConfirm) {
        this.idConfirm = idConfirm;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getRastarUid() {
        return rastarUid;
    }

    public void setRastarUid(String rastarUid) {
        this.rastarUid = rastarUid;
    }

    public void setGameCode(int gameCode) {
        this.gameCode = gameCode;
    }
    public  int getGameCode(){
        return this.gameCode;
    }
    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }
    public  int getGameStatus(){
        return this.gameStatus;
    }
}
