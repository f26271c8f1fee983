/* Stand-in for RongCloud push's configuration: which vendor push channels to use. */
package io.rong.push.pushconfig;

import io.rong.push.PushType;

import java.util.EnumSet;
import java.util.Set;

public class PushConfig {
    private final Set<PushType> enabled;

    private PushConfig(Set<PushType> enabled) {
        this.enabled = enabled;
    }

    public static class Builder {
        private final Set<PushType> enabled = EnumSet.of(PushType.RONG);

        public Builder enableHWPush(boolean enable) {
            return set(PushType.HUAWEI, enable);
        }

        public Builder enableVivoPush(boolean enable) {
            return set(PushType.VIVO, enable);
        }

        /** appId and appKey name the app at Xiaomi's push service. */
        public Builder enableMiPush(String appId, String appKey) {
            // This stub ignores appId and appKey, which RongCloud's builder keeps for Xiaomi
            // registration.
            return set(PushType.XIAOMI, true);
        }

        private Builder set(PushType type, boolean enable) {
            if (enable) {
                enabled.add(type);
            } else {
                enabled.remove(type);
            }
            return this;
        }

        public PushConfig build() {
            return new PushConfig(enabled);
        }
    }
}
