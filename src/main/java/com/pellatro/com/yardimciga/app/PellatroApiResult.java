/*
 * Plain holder for status, message, result and detail strings, each empty by default.
 */
package com.pellatro.com.yardimciga.app;

public class PellatroApiResult {
    public String status = "";
    public String message = "";
    public String result = "";
    public String detail = "";
}
