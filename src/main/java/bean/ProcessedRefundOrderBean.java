package bean;

public class ProcessedRefundOrderBean {

    // A refund request row: a new-order row with its refund state.
    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {

        private String is_reback;

        public String getIs_reback() {
            return is_reback;
        }
    }
}
