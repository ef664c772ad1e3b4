package com.pellatro.com.yardimciga.app;

/** Kinds of a prompt that waits for the user's answer. */
final class PromptKinds {
    static final int promptKind = AppStrings.TYPE_QUESTION + AppStrings.TYPE_INPUT;
    static final int kindBase = AppStrings.KIND_BASE;
    static final int retryOffset = AppStrings.TYPE_ERROR;
}
