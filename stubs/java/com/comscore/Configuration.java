// Stand-in for the comScore configuration (see Analytics): holds the publisher clients added.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<PublisherConfiguration> mClients = new ArrayList<PublisherConfiguration>();

    /** A publisher already added (same publisher id) is replaced. */
    public synchronized void addClient(PublisherConfiguration client) {
        for (int i = 0; i < mClients.size(); i++) {
            String id = mClients.get(i).getPublisherId();
            if (id != null && id.equals(client.getPublisherId())) {
                mClients.set(i, client);
                return;
            }
        }
        mClients.add(client);
    }

    synchronized List<PublisherConfiguration> getClients() {
        return new ArrayList<PublisherConfiguration>(mClients);
    }
}
