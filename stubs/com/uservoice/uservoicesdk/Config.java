// Stand-in for the UserVoice Android SDK in this build: the site and the fields sent with a message.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public final class Config {

    private final String site;
    private Map<String, String> customFields = new HashMap<>();

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }
}
