/*
 * Holds eight string fields named in snake_case, each with a getter and setter that keep the
 * underscore, such as getRequest_id and setRequest_id. Values are stored and returned unchanged.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

public class VerifyIdCard implements Serializable {

    /**
     * Fields have package access, so classes in this package can set them without going through
     * the setters.
     */
    String request_id;
    String result_faceid;
    String result_ref;
    String id_exceptions;
    /**
     * time_used is text, not a number, so durations must be parsed by the caller. faces is a
     * single string rather than a list.
     */
    String time_used;
    String faces;
    String face_genuineness;
    String error_message;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getResult_faceid() {
        return result_faceid;
    }

    public void setResult_faceid(String result_faceid) {
        this.result_faceid = result_faceid;
    }

    public String getResult_ref() {
        return result_ref;
    }

    public void setResult_ref(String result_ref) {
        this.result_ref = result_ref;
    }

    public String getId_exceptions() {
        return id_exceptions;
    }

    public void setId_exceptions(String id_exceptions) {
        this.id_exceptions = id_exceptions;
    }

    public String getTime_used() {
        return time_used;
    }

    public void setTime_used(String time_used) {
        this.time_used = time_used;
    }

    public String getFaces() {
        return faces;
    }

    public void setFaces(String faces) {
        this.faces = faces;
    }

    public String getFace_genuineness() {
        return face_genuineness;
    }

    public void setFace_genuineness(String face_genuineness) {
        this.face_genuineness = face_genuineness;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }
}
