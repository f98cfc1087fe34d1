package ch.nth.android.fcm;

/**
 * Parameters for unregistering the registration token from google backend. Use {@link Builder} to instantiate.
 */
public class UnregisterParams implements FcmActionParams {

    private String mSenderId;
    private boolean mDeleteInstanceId;

    private UnregisterParams(Builder builder) {
        mSenderId = builder.mSenderId;
        mDeleteInstanceId = builder.mDeleteInstanceId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public boolean isDeleteInstanceId() {
        return mDeleteInstanceId;
    }

    /**
     * Returns a {@link Builder} initialised with the values from the current {@link UnregisterParams}.
     *
     * @return A new {@link Builder} with this object´s values.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "UnregisterParams{}";
    }

    /**
     * Builder for {@link UnregisterParams} parameters.
     */
    public static class Builder {

        private String mSenderId;
        private boolean mDeleteInstanceId;

        /**
         * Creates a new empty builder.
         */
        public Builder() {
        }

        /**
         * Creates a new builder with some initial values.
         *
         * @param params {@link UnregisterParams} with initial values for this builder.
         */
        public Builder(UnregisterParams params) {
            // A null source gives an empty builder instead of throwing.
            if (params != null) {
                mSenderId = params.mSenderId;
                mDeleteInstanceId = params.mDeleteInstanceId;
            }
        }

        /**
         * Sets the current Sender ID (Project Number) whose token should be deleted.
         *
         * @param senderId
         * @return this for method chaining
         */
        public Builder setSenderId(String senderId) {
            mSenderId = senderId;
            return this;
        }

        /**
         * Deletes the InstanceID used by the Firebase SDK instead of just deleting the Token.
         * <p>
         * If you only want to delete the token, use this method with <b>false</b> and set the senderId.
         *
         * @param deleteInstanceId
         * @return this for method chaining
         */
        public Builder setDeleteInstanceId(boolean deleteInstanceId) {
            mDeleteInstanceId = deleteInstanceId;
            return this;
        }

        /**
         * Builds the {@link UnregisterParams} instance.
         *
         * @return A {@link UnregisterParams} object with the configurations of this {@link Builder}.
         */
        public UnregisterParams build() {
            return new UnregisterParams(this);
        }
    }

}
