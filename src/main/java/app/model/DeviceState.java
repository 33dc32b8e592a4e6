/*
 * Base for device states, carrying a model name that defaults to "none" and decides equality
 * between any two DeviceState objects.
 */
package app.model;

import java.util.Objects;

public abstract class DeviceState {
    public String modelName = "none";

    public final void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean equals(Object other) {
        return other == this || other instanceof DeviceState && Objects.equals(this.modelName, ((DeviceState) other).modelName);
    }
}
