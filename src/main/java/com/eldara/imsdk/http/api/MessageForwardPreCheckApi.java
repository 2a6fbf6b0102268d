/*
 * Carries the forward pre-check. Each Body names one target, and each Response pairs a refused
 * target's dialog info with the error for it. Body adds nothing, so a request item has exactly the
 * dialog info's fields and setters and matches a response's dialog info field for field.
 */
package com.eldara.imsdk.http.api;

/** Asks the server, before a forward, which targets it would refuse. */
public class MessageForwardPreCheckApi {

    /** One target to check: the same fields as the refused target's dialog info. */
    public static class Body extends Response.DialogInfoDTO {
    }

    /** A refused target and why. */
    public static class Response {
        private DialogInfoDTO dialogInfo;
        private ExceptionInfoDTO exceptionInfo;

        public DialogInfoDTO getDialogInfo() {
            return dialogInfo;
        }

        public void setDialogInfo(DialogInfoDTO dialogInfo) {
            this.dialogInfo = dialogInfo;
        }

        public void setExceptionInfo(ExceptionInfoDTO exceptionInfo) {
            this.exceptionInfo = exceptionInfo;
        }

        public static class DialogInfoDTO {
            /**
             * dialogId is the only dialog field with a getter here.
             */
            private String dialogId;
            private int dialogType;
            private String nickname;
            private String avatar;

            public String getDialogId() {
                return dialogId;
            }

            public void setDialogId(String dialogId) {
                this.dialogId = dialogId;
            }

            public void setDialogType(int dialogType) {
                this.dialogType = dialogType;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        public static class ExceptionInfoDTO {
            private int code;
            private String message;
            private String codeMsg;

            public void setCode(int code) {
                this.code = code;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public void setCodeMsg(String codeMsg) {
                this.codeMsg = codeMsg;
            }
        }
    }
}
