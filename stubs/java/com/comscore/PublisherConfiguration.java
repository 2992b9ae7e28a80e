// Stand-in for the comScore publisher configuration (see Analytics): publisher id and secret.
package com.comscore;

public class PublisherConfiguration {

    private final String mPublisherId;
    private final String mPublisherSecret;

    private PublisherConfiguration(Builder builder) {
        mPublisherId = builder.mPublisherId;
        mPublisherSecret = builder.mPublisherSecret;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public static class Builder {
        private String mPublisherId;
        private String mPublisherSecret;

        public Builder publisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            mPublisherSecret = publisherSecret;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
