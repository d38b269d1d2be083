// Stand-in for the Gism (UC ads) SDK's event builders (outside SDK, not shipped with this
// project). Each built event is the text that GismSDK.onEvent logs.
package com.gism.sdk;

/**
 * Each static factory returns a new builder, and build returns a String naming the values set,
 * false, 0 or null when unset, which GismSDK.onEvent logs; RoleEventBuilder's text is fixed.
 */
public class GismEventBuilder {

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static UpgradeEventBuilder onUpgradeEvent() {
        return new UpgradeEventBuilder();
    }

    public static RoleEventBuilder onRoleEVent() {
        return new RoleEventBuilder();
    }

    public static class RegisterEventBuilder {
        private boolean success;
        private String type;

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public Object build() {
            return "register success=" + success + " type=" + type;
        }
    }

    public static class PayEventBuilder {
        private boolean success;
        private float amount;
        private String contentName;

        public PayEventBuilder isPaySuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            this.amount = amount;
            return this;
        }

        public PayEventBuilder contentName(String contentName) {
            this.contentName = contentName;
            return this;
        }

        public Object build() {
            return "pay success=" + success + " amount=" + amount + " content=" + contentName;
        }
    }

    public static class UpgradeEventBuilder {
        private int level;

        public UpgradeEventBuilder level(int level) {
            this.level = level;
            return this;
        }

        public Object build() {
            return "upgrade level=" + level;
        }
    }

    public static class RoleEventBuilder {
        public Object build() {
            return "create role";
        }
    }
}
