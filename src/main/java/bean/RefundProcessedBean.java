package bean;

public class RefundProcessedBean {

    // A refund the platform has processed: a new-order row with its state.
    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
