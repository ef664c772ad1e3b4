/*
 * Plain holder pairing a word with its meaning and an integer index. The two-argument constructor
 * sets only word and meaning, so index stays 0 until setIndex is called.
 */
package com.pellatro.com.yardimciga.app;

public class Sozluk {



    private String meaning;
    private int index;

    public String getMeaning() {
        return meaning;
    }

    public int getIndex() {
        return index;
    }

    public String getWord() {
        return word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWord(String word) {
        this.word = word;
    }

    private String word;

    public Sozluk() {
    }

    public Sozluk(String word,String meaning) {
        this.word = word;
        this.meaning = meaning;
    }

}
