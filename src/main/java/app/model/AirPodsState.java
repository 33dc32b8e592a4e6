/*
 * Holds battery, charging and in-ear state for both earbuds and the case, decoded from single hex
 * digits of a string, and converts each battery digit to a percentage.
 */
package app.model;

public final class AirPodsState extends DeviceState {
    public int leftBattery;
    public int rightBattery;
    public int caseBattery;
    public boolean leftCharging;
    public boolean rightCharging;
    public boolean leftInEar;
    public boolean rightInEar;
    public boolean caseCharging;

    /**
     * Digit 15 marks a battery as unknown: isLeftKnown and isRightKnown return false for it and
     * the percent getters give 0.
     */
    public AirPodsState() {
        this.leftBattery = 15;
        this.rightBattery = 15;
        this.caseBattery = 15;
    }

    // Every value is read from a single hex digit of s
    public final void parse(String s) {
        // s needs at least 16 characters and a hex digit at each used position, or charAt or
        // parseInt throws.
        String digit = "" + s.charAt(10);
        int flags = Integer.parseInt(digit, 16);
        // Bit value 2 of the digit at index 10 swaps sides: when clear, left reads index 12,
        // charge mask 2 and ear mask 8; when set, left reads index 13, charge mask 1 and ear mask
        // 2, and right takes the other of each.
        boolean isLeftFlip = (flags & 2) == 0;
        digit = "" + s.charAt(14);
        int chargeFlags = Integer.parseInt(digit, 16);
        digit = "" + s.charAt(11);
        int earFlags = Integer.parseInt(digit, 16);
        digit = "" + s.charAt(isLeftFlip ? 12 : 13);
        this.leftBattery = Integer.parseInt(digit, 16);
        digit = "" + s.charAt(isLeftFlip ? 13 : 12);
        this.rightBattery = Integer.parseInt(digit, 16);
        int mask = isLeftFlip ? 2 : 1;

        this.leftCharging = (chargeFlags & mask) != 0;
        mask = isLeftFlip ? 1 : 2;
        this.rightCharging = (chargeFlags & mask) != 0;
        mask = isLeftFlip ? 8 : 2;
        this.leftInEar = (earFlags & mask) != 0;
        mask = isLeftFlip ? 2 : 8;
        this.rightInEar = (earFlags & mask) != 0;
        digit = "" + s.charAt(15);
        this.caseBattery = Integer.parseInt(digit, 16);
        // Bit value 4 of the digit at index 14 is the case charging flag in either orientation.
        this.caseCharging = (chargeFlags & 4) != 0;
        String model = "airpods";
        // Only an uppercase E at index 7 selects the pro model name.
        if (s.charAt(7) == 'E') {
            model = "airpodspro";
        }
        this.setModelName(model);
    }

    public String toString() {
        return "Left:" + this.leftBattery + (this.leftCharging ? "+" : "") + (this.leftInEar ? "in" : "out") + "\n" + "Right:" + this.rightBattery + (this.rightCharging ? "+" : "") + (this.rightInEar ? "in" : "out") + "\n" + "Case:" + this.caseBattery + (this.caseCharging ? "+" : "") + "\n" + "Model:" + this.modelName;
    }

    public final int getLeftPercent() {
        // Digit 10 gives 100, 0 to 9 give ten times the digit (7 gives 70), and 11 to 15 give 0.
        return this.leftBattery == 10 ? 100 : (this.leftBattery >= 0 && this.leftBattery <= 10 ? this.leftBattery * 10 : 0);
    }

    public final int getRightPercent() {
        return this.rightBattery == 10 ? 100 : (this.rightBattery >= 0 && this.rightBattery <= 10 ? this.rightBattery * 10 : 0);
    }

    public final int getCasePercent() {
        return this.caseBattery == 10 ? 100 : (this.caseBattery >= 0 && this.caseBattery <= 10 ? this.caseBattery * 10 : 0);
    }

    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        } else if (!(other instanceof AirPodsState)) {
            return false;
        } else {
            AirPodsState o = (AirPodsState) other;
            // In-ear flags and case charging are not compared, so states differing only in those
            // are equal.
            return o.leftBattery == this.leftBattery && o.rightBattery == this.rightBattery && o.caseBattery == this.caseBattery && o.leftCharging == this.leftCharging && o.rightCharging == this.rightCharging;
        }
    }

    public final boolean isLeftKnown() {
        return this.leftBattery <= 10;
    }

    public final boolean isRightKnown() {
        return this.rightBattery <= 10;
    }
}
