/*
 * Callback contract with one method, onUpdate, which takes nothing and returns nothing.
 */
package com.pellatro.com.yardimciga.app;

interface UpdateListener {
    void onUpdate();
}
