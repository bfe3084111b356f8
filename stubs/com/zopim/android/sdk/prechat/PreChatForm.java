/*
 * Stand-in for Zopim's PreChatForm: which visitor details the chat asks for before it starts.
 * Why: the Zopim chat SDK is not served, and live chat is a chat service with agents that cannot be had
 * here. The stand-in is a plain chat screen that keeps and shows the visitor's own messages.
 * Only "not required" fields exist here, so the stand-in chat starts without a form.
 */
package com.zopim.android.sdk.prechat;

public class PreChatForm {
    public enum Field {
        NOT_REQUIRED
    }

    private final Field name;
    private final Field email;
    private final Field phoneNumber;
    private final Field department;
    private final Field message;

    private PreChatForm(Builder b) {
        this.name = b.name;
        this.email = b.email;
        this.phoneNumber = b.phoneNumber;
        this.department = b.department;
        this.message = b.message;
    }

    public static class Builder {
        private Field name = Field.NOT_REQUIRED;
        private Field email = Field.NOT_REQUIRED;
        private Field phoneNumber = Field.NOT_REQUIRED;
        private Field department = Field.NOT_REQUIRED;
        private Field message = Field.NOT_REQUIRED;

        public Builder() {
        }

        public Builder name(Field field) {
            this.name = field;
            return this;
        }

        public Builder email(Field field) {
            this.email = field;
            return this;
        }

        public Builder phoneNumber(Field field) {
            this.phoneNumber = field;
            return this;
        }

        public Builder department(Field field) {
            this.department = field;
            return this;
        }

        public Builder message(Field field) {
            this.message = field;
            return this;
        }

        public PreChatForm build() {
            return new PreChatForm(this);
        }
    }
}
