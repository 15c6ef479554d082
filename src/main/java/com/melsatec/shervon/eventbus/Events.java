/*
 * Defines two message holders, each wrapping one string given to its constructor and returned by
 * getMessage. The two differ only by class, so a receiver can tell them apart by type.
 */
package com.melsatec.shervon.eventbus;

public class Events {

    public static class TicketListServiceEvent {
        private String message;

        public TicketListServiceEvent(String msg) {
            this.message = msg;
        }
        public String getMessage() {
            return message;
        }
    }
    public static class GetMessagesServiceEvent {
        private String message;

        public GetMessagesServiceEvent(String msg) {
            this.message = msg;
        }
        public String getMessage() {
            return message;
        }
    }


}
