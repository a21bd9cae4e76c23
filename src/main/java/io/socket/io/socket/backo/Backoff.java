/*
 * Computes growing retry delays: each duration call returns min times factor raised to the number
 * of earlier calls, with optional random jitter and capped at max. reset restarts the sequence.
 */
package io.socket.io.socket.backo;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Backoff {
    private long ms = 100;
    private long max = 10000;
    private int factor = 2;
    private double jitter;
    private int attempts;

    public long duration() {
        // attempts is increased after it is used. With the defaults the delays are 100, 200, 400
        // and so on; the eighth call would give 12800 and is capped to 10000.
        BigInteger ms = BigInteger.valueOf(this.ms).multiply(BigInteger.valueOf(factor).pow(attempts++));

        if (jitter != 0) {
            double rand = Math.random();
            // The parity of the first decimal digit of rand picks the sign, and the deviation is
            // rand × jitter × ms.
            int deviationBase = (int)Math.floor(rand * 10);
            BigInteger wholeDeviation = BigDecimal.valueOf(rand).multiply(BigDecimal.valueOf(jitter)).multiply(new BigDecimal(ms)).toBigInteger();
            ms = (deviationBase & 1) == 0 ? ms.subtract(wholeDeviation) : ms.add(wholeDeviation);
        }

        return ms.min(BigInteger.valueOf(max)).longValue();
    }

    public void reset() {
        attempts = 0;
    }

    public Backoff setMin(long ms) {
        this.ms = ms;
        return this;
    }


    public Backoff setMax(long max) {
        this.max = max;
        return this;
    }

    public Backoff setFactor(int factor) {
        this.factor = factor;
        return this;
    }

    public Backoff setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    public int getAttempts() {
        return attempts;
    }
}
