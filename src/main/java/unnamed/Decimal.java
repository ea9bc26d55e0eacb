/*
 * Implements decimal arithmetic where each value is a long mantissa times ten raised to a long
 * exponent, and NaN is marked by both fields holding Long.MAX_VALUE. Addition, subtraction and the
 * comparisons first align the two exponents: one mantissa is scaled up by ten while it stays below
 * the tolerance, and otherwise the other operand loses low digits, so precision is traded for
 * staying inside a long. Multiplication and division build on the shared ZERO and ONE constants,
 * and sine, cosine, square root, power and logarithm are series or iterations composed from these
 * operations. Most results are new objects, but toString and normalize rewrite the receiver's
 * fields without changing its value.
 */
package unnamed;

final public class Decimal
{
    private static final Decimal ZERO;
    private static final Decimal ONE;
    private static final Decimal PI;
    // holds -ln 2
    private static final Decimal LN_2;
    private static final Decimal TWO_PI;
    private static final Decimal HALF_PI;
    private static final Decimal PI_OVER_6;
    /**
     * isNaN tests for this exact pair of fields, so only a value carrying both Long.MAX_VALUE
     * fields reads as NaN.
     */
    private static final Decimal NAN;
    
    /**
     * The value is mantissa times ten to the exponent, e.g. mantissa 314 with exponent -2 is 3.14.
     */
    private long mantissa;
    private long exponent;
    /**
     * Set to Long.MAX_VALUE / 100, truncated; a mantissa is multiplied by ten only while its
     * magnitude is below this, so the product stays below Long.MAX_VALUE / 10.
     */
    private long tolerance;
    
    static
    {
        final Decimal sqrt_3 = new Decimal(1732050807568877294L, -18L);
        PI = new Decimal(3141592653589793238L, -18L);
        // ZERO and ONE must exist before the multiply and divide calls below, because
        // multiplyDecimal compares its operands against both constants and divideDecimal compares
        // against ONE.
        ZERO = new Decimal();
        ONE = new Decimal(1L);
        final Decimal e = new Decimal(271828182845904512L, -17L);
        final Decimal ln_10 = new Decimal(2302585092994045684L, -18L);
        HALF_PI = PI.divide(2L);
        final Decimal quarter_Pi = HALF_PI.divide(2L);
        PI_OVER_6 = HALF_PI.divide(3L);
        final Decimal varrho = PI_OVER_6.divide(2L);
        TWO_PI = PI.multiply(2L);
        final Decimal four_PI = PI.multiply(4L);
        LN_2 = new Decimal(-6931471805599453094L, -19L);
        NAN = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);
    }
    
    public Decimal() {
        this.tolerance = 92233720368547758L;
        this.exponent = 0L;
        this.mantissa = 0L;
    }
    
    public Decimal(final long initval) {
        this.tolerance = 92233720368547758L;
        this.mantissa = initval;
        this.exponent = 0L;
    }
    
    /**
     * A zero mantissa forces exponent 0, so every zero built through this constructor has one
     * representation.
     */
    private Decimal(final long mant, final long exp) {
        this.tolerance = 92233720368547758L;
        this.mantissa = mant;
        if (this.mantissa == 0L) {
            this.exponent = 0L;
        }
        else {
            this.exponent = exp;
        }
    }
    
    private Decimal(final Decimal d) {
        this.tolerance = 92233720368547758L;
        this.mantissa = d.mantissa;
        if (this.mantissa == 0L) {
            this.exponent = 0L;
        }
        else {
            this.exponent = d.exponent;
        }
    }
    
    public final long toLong() {
        // Moves the exponent to zero one power at a time; negative exponents drop digits with
        // Java's truncating division, so 314 at exponent -2 gives 3, -314 gives -3, and 5 at
        // exponent 2 gives 500.
        long exp = this.exponent;
        long mant = this.mantissa;
        while (exp != 0L) {
            if (exp < 0L) {
                mant /= 10L;
                ++exp;
            }
            else {
                mant *= 10L;
                --exp;
            }
        }
        return mant;
    }
    
    public final String toDigitString() {
        if (this.isNaN()) {
            return "NaN";
        }
        // A positive exponent is shifted into the digits first, e.g. 3 with exponent 1 gives "30".
        final Long mobj = new Long(this.exponent > 0L ? this.toLong() : this.mantissa);
        final String mstr = mobj.toString();
        final int size = mstr.length();
        // Integer-part length is the character count, sign included, minus the places after the
        // point. For -31415 at exponent -4, mstr is "-31415", size 6 and period 2, giving "-3";
        // for -5 at exponent -1 period is 1, which covers only the sign, so "0" is returned.
        final int period = size + (int)Math.min(this.exponent, 0L);
        if (this.mantissa < 0L) {
            if (period > 1) {
                return mstr.substring(0, period);
            }
        }
        else if (period > 0) {
            return mstr.substring(0, period);
        }
        return "0";
    }
    
    private boolean isNaN() {
        return this.mantissa == Decimal.NAN.mantissa && this.exponent == Decimal.NAN.exponent;
    }
    
    @Override
    public final String toString() {
        if (this.isNaN()) {
            return "NaN";
        }
        // Mutates this object by stripping trailing zeros before formatting; the represented value
        // stays the same.
        this.normalize();
        final Long mant = new Long(this.mantissa);
        String mstr = mant.toString();
        int size = mstr.length();
        boolean minus = false;
        if (this.mantissa < 0L) {
            minus = true;
            mstr = mstr.substring(1, size);
            --size;
        }
        final StringBuffer out = new StringBuffer();
        // The point goes exp digits from the right, and leading zeros pad short digit strings,
        // e.g. 5 at exponent -3 becomes "005" and then "0.005".
        if (this.exponent < 0L) {
            final int exp = (int)Math.abs(this.exponent);
            if (exp < size) {
                out.append(mstr.substring(0, size - exp));
                out.append(".");
                out.append(mstr.substring(size - exp));
            }
            else {
                out.append(mstr);
                for (int i = 0; i < exp - size; ++i) {
                    out.insert(0, "0");
                }
                out.insert(0, "0.");
            }
        }
        else if (size + this.exponent > 6L) {
            out.append(mstr.charAt(0));
            if (mstr.length() > 1) {
                out.append(".");
                out.append(mstr.substring(1));
            }
            else {
                out.append(".0");
            }
            out.append("E" + (size - 1 + this.exponent));
        }
        else {
            // Otherwise the exponent becomes trailing zeros, e.g. 12 at exponent 2 gives "1200".
            out.append(mstr);
            for (int i = 0; i < this.exponent; ++i) {
                out.append("0");
            }
        }
        String outstr = out.toString();
        if (minus) {
            outstr = "-" + outstr;
        }
        return outstr;
    }
    
    /**
     * Keeps at most five digits after the point, truncated, e.g. 3.14159265 gives "3.14159", and
     * 12 gives "12.0".
     */
    public final String toDecimalString(final int places) {
        // Works on the toString text, so for "1.2E7" the part after the point is "2E7", under five
        // characters, and it comes back whole.
        String str = this.toString();
        if (str.indexOf(".") == -1) {
            str = str + ".0";
        }
        final String major = str.substring(0, str.indexOf("."));
        final String minor = str.substring(str.indexOf(".") + 1);
        final int end = (5 < minor.length()) ? 5 : minor.length();
        return new StringBuffer().append(String.valueOf(major)).append(".").append(String.valueOf(minor.substring(0, end))).toString();
    }
    
    public final Decimal add(final Decimal d) {
        // A zero addend returns a copy of this; a zero receiver goes through the general path and
        // simply takes d's digits.
        if (d.approxEquals(Decimal.ZERO)) {
            return new Decimal(this);
        }
        long d1exp = this.exponent;
        long d2exp = d.exponent;
        long d1mant = this.mantissa;
        long d2mant = d.mantissa;
        // E.g. 5 at exponent 0 plus 25 at exponent -1: 5 is below tolerance, so it becomes 50 at
        // exponent -1, and the sum is 75 at exponent -1, i.e. 7.5.
        while (d1exp != d2exp) {
            if (d1exp > d2exp) {
                if (Math.abs(d1mant) < this.tolerance) {
                    d1mant *= 10L;
                    --d1exp;
                }
                else {
                    d2mant /= 10L;
                    ++d2exp;
                }
            }
            else if (d1exp < d2exp) {
                if (Math.abs(d2mant) < this.tolerance) {
                    d2mant *= 10L;
                    --d2exp;
                }
                else {
                    d1mant /= 10L;
                    ++d1exp;
                }
            }
        }
        // If the sum would overflow, both mantissas drop one digit and d1exp rises; d2exp is left
        // alone because only d1exp feeds the result exponent. If the sum still overflows, NaN is
        // returned.
        if ((d1mant > 0L && d2mant > Long.MAX_VALUE - d1mant) || (d1mant < 0L && d2mant < Long.MIN_VALUE - d1mant)) {
            d1mant /= 10L;
            ++d1exp;
            d2mant /= 10L;
        }
        if (d1mant > 0L && d2mant > Long.MAX_VALUE - d1mant) {
            return new Decimal(Decimal.NAN);
        }
        if (d1mant < 0L && d2mant < Long.MIN_VALUE - d1mant) {
            return new Decimal(Decimal.NAN);
        }
        final long newexp = d1exp;
        final long newmant = d1mant + d2mant;
        return new Decimal(newmant, newexp);
    }
    
    public final Decimal subtract(final Decimal d) {
        if (d.approxEquals(Decimal.ZERO)) {
            return new Decimal(this.mantissa, this.exponent);
        }
        // Negating d's mantissa turns subtraction into addition under the same alignment and
        // overflow rules.
        return this.add(new Decimal(-d.mantissa, d.exponent));
    }
    
    public final Decimal multiply(final long initval) {
        final Decimal state = new Decimal(initval, 0L);
        return this.multiplyDecimal(state);
    }
    
    /**
     * Works on copies of both operands, so neither operand changes. Signs are stripped and
     * restored, and the scaling loop drops digits from the copies only.
     */
    public final Decimal multiplyDecimal(Decimal d) {
        // The zero shortcut is required: the scaling loop divides Long.MAX_VALUE by each mantissa,
        // and a zero mantissa would cause a division by zero there.
        if (d.approxEquals(Decimal.ZERO) || this.approxEquals(Decimal.ZERO)) {
            return new Decimal(Decimal.ZERO);
        }
        if (d.approxEquals(Decimal.ONE)) {
            return new Decimal(this);
        }
        final Decimal l = new Decimal(this);
        d = new Decimal(d);
        boolean leftminus = false;
        if (l.mantissa < 0L) {
            leftminus = true;
            l.mantissa = -l.mantissa;
        }
        boolean rightminus = false;
        if (d.mantissa < 0L) {
            rightminus = true;
            d.mantissa = -d.mantissa;
        }
        // scale the larger operand down until the product fits in a long
        while (true) {
            if (d.mantissa > l.mantissa) {
                if (Long.MAX_VALUE / l.mantissa < d.mantissa) {
                    d.mantissa /= 10L;
                    ++d.exponent;
                    continue;
                }
            }
            else if (Long.MAX_VALUE / d.mantissa < l.mantissa) {
                l.mantissa /= 10L;
                ++l.exponent;
                continue;
            }
            break;
        }
        if (leftminus) {
            l.mantissa = -l.mantissa;
        }
        if (rightminus) {
            d.mantissa = -d.mantissa;
        }
        // E.g. 4e18 (mantissa 4000000000000000000) times 3: Long.MAX_VALUE / 3 is below 4e18, so
        // the larger mantissa drops to 4e17 at exponent 1, and the product is 12e17 at exponent 1.
        final long newexp = l.exponent + d.exponent;
        final long newmant = l.mantissa * d.mantissa;
        return new Decimal(newmant, newexp);
    }
    
    public final Decimal divide(final long initval) {
        final Decimal state = new Decimal(initval, 0L);
        return this.divideDecimal(state);
    }
    
    public final Decimal divideDecimal(Decimal d) {
        if (d.approxEquals(Decimal.ONE)) {
            return new Decimal(this);
        }
        long nexp = this.exponent;
        long dexp = d.exponent;
        long denom = d.mantissa;
        // Division by a zero mantissa yields NaN rather than an exception.
        if (denom == 0L) {
            return new Decimal(Decimal.NAN);
        }
        long num = this.mantissa;
        if (num == 0L) {
            return new Decimal(Decimal.ZERO);
        }
        // carry holds the quotient digits found so far, times ten. Java's / and % truncate toward
        // zero and keep the dividend's sign, so every digit carries the result's sign. For 1/4:
        // the result is 0 with remainder 1; num becomes 10 at nexp -1, giving 2 with remainder 2;
        // num becomes 20 at nexp -2 with carry 20, giving 25 with remainder 0, so the value is 25
        // at exponent -2.
        long carry = 0L;
        long result;
        // long division, one decimal digit per step
        while (true) {
            result = carry + num / denom;
            num %= denom;
            // Stops on an exact remainder, or once another digit could overflow result times ten;
            // 1/3 therefore ends with nineteen 3s at exponent -19.
            if (num == 0L || Math.abs(result) > 922337203685477580L) {
                break;
            }
            // A remainder too large to multiply by ten makes the divisor lose a digit instead, and
            // dexp rises to compensate.
            if (Math.abs(num) > 922337203685477580L) {
                denom /= 10L;
                ++dexp;
            }
            else {
                num *= 10L;
                --nexp;
            }
            carry = result * 10L;
        }
        final Decimal value = new Decimal(result, nexp - dexp);
        value.normalize();
        return value;
    }
    
    private void normalize() {
        // Zero must return early because 0 % 10 is 0, and the loop would never end.
        if (this.mantissa == 0L) {
            return;
        }
        while (this.mantissa % 10L == 0L) {
            this.mantissa /= 10L;
            ++this.exponent;
        }
    }
    
    public final boolean greaterThan(final Decimal d) {
        long d1exp = this.exponent;
        long d2exp = d.exponent;
        long d1mant = this.mantissa;
        long d2mant = d.mantissa;
        // This is the same alignment as in add. Dropped digits can make close values come out
        // equal, so greaterThan and lessThan may both be false.
        while (d1exp != d2exp) {
            if (d1exp > d2exp) {
                if (Math.abs(d1mant) < this.tolerance) {
                    d1mant *= 10L;
                    --d1exp;
                }
                else {
                    d2mant /= 10L;
                    ++d2exp;
                }
            }
            else if (d1exp < d2exp) {
                if (Math.abs(d2mant) < this.tolerance) {
                    d2mant *= 10L;
                    --d2exp;
                }
                else {
                    d1mant /= 10L;
                    ++d1exp;
                }
            }
        }
        return d1mant > d2mant;
    }
    
    public final boolean lessThanLong(final long initval) {
        final Decimal state = new Decimal(initval, 0L);
        return this.lessThan(state);
    }
    
    public final boolean lessThan(final Decimal d) {
        long d1exp = this.exponent;
        long d2exp = d.exponent;
        long d1mant = this.mantissa;
        long d2mant = d.mantissa;
        while (d1exp != d2exp) {
            if (d1exp > d2exp) {
                if (Math.abs(d1mant) < this.tolerance) {
                    d1mant *= 10L;
                    --d1exp;
                }
                else {
                    d2mant /= 10L;
                    ++d2exp;
                }
            }
            else if (d1exp < d2exp) {
                if (Math.abs(d2mant) < this.tolerance) {
                    d2mant *= 10L;
                    --d2exp;
                }
                else {
                    d1mant /= 10L;
                    ++d1exp;
                }
            }
        }
        return d1mant < d2mant;
    }
    
    private boolean approxEquals(final Decimal d) {
        long d1exp = this.exponent;
        long d2exp = d.exponent;
        long d1mant = this.mantissa;
        long d2mant = d.mantissa;
        // Identical fields, or two zero mantissas, count as equal without any alignment.
        if ((d1mant == 0L && d2mant == 0L) || (d1mant == d2mant && d1exp == d2exp)) {
            return true;
        }
        final long diff = d1exp - d2exp;
        // Exponents more than 20 apart are reported unequal without aligning.
        if (diff < -20L || diff > 20L) {
            return false;
        }
        while (d1exp != d2exp) {
            if (d1exp > d2exp) {
                if (Math.abs(d1mant) < this.tolerance) {
                    d1mant *= 10L;
                    --d1exp;
                }
                else {
                    d2mant /= 10L;
                    ++d2exp;
                }
            }
            else if (d1exp < d2exp) {
                if (Math.abs(d2mant) < this.tolerance) {
                    d2mant *= 10L;
                    --d2exp;
                }
                else {
                    d1mant /= 10L;
                    ++d1exp;
                }
            }
        }
        // E.g. 1 at exponent 0 and 10 at exponent -1 align to 10 and 10, so they are equal.
        return d1mant == d2mant;
    }
    
    private Decimal negate() {
        return new Decimal(-this.mantissa, this.exponent);
    }
    
    public static final Decimal sin(Decimal d) {
        // Whole turns of TWO_PI are removed until the angle lies between -PI and PI; d is only
        // reassigned locally, so the caller's object is untouched.
        while (d.greaterThan(Decimal.PI)) {
            d = d.subtract(Decimal.TWO_PI);
        }
        while (d.lessThan(Decimal.PI.negate())) {
            d = d.add(Decimal.TWO_PI);
        }
        // Each odd power is the previous one times d twice. Dividing by 3!, 5!, 7!, 9! and 11!
        // gives the Taylor series through x^11/11!.
        final Decimal d3 = d.multiplyDecimal(d.multiplyDecimal(d));
        final Decimal d3i6 = d3.divide(6L);
        final Decimal d5 = d.multiplyDecimal(d.multiplyDecimal(d3));
        final Decimal d5i120 = d5.divide(120L);
        final Decimal d7 = d.multiplyDecimal(d.multiplyDecimal(d5));
        final Decimal d7i5040 = d7.divide(5040L);
        final Decimal d9 = d.multiplyDecimal(d.multiplyDecimal(d7));
        final Decimal d9i362880 = d9.divide(362880L);
        final Decimal d11 = d.multiplyDecimal(d.multiplyDecimal(d9));
        final Decimal d11i39916800 = d11.divide(39916800L);
        Decimal answer = d.subtract(d3i6);
        answer = answer.add(d5i120);
        answer = answer.subtract(d7i5040);
        answer = answer.add(d9i362880);
        answer = answer.subtract(d11i39916800);
        // Results below -0.999999 snap to -1, those above 0.999999 snap to 1, and those strictly
        // between -0.0005 and 0.0005 snap to 0.
        if (answer.lessThan(new Decimal(-999999L, -6L))) {
            return new Decimal(-1L);
        }
        if (answer.greaterThan(new Decimal(999999L, -6L))) {
            return new Decimal(1L);
        }
        if (answer.greaterThan(new Decimal(-5L, -4L)) && answer.lessThan(new Decimal(5L, -4L))) {
            return new Decimal(0L);
        }
        return answer;
    }
    
    public static final Decimal cos(Decimal d) {
        while (d.greaterThan(Decimal.PI)) {
            d = d.subtract(Decimal.TWO_PI);
        }
        while (d.lessThan(Decimal.PI.negate())) {
            d = d.add(Decimal.TWO_PI);
        }
        // Even powers all come from d2: d4 = d2·d2, d6 = d2·d4, d8 = d4·d4 and d10 = d8·d2,
        // divided by 2! through 10!.
        final Decimal d2 = d.multiplyDecimal(d);
        final Decimal d2i2 = d2.divide(2L);
        final Decimal d4 = d2.multiplyDecimal(d2);
        final Decimal d4i24 = d4.divide(24L);
        final Decimal d6 = d2.multiplyDecimal(d4);
        final Decimal d6i720 = d6.divide(720L);
        final Decimal d8 = d4.multiplyDecimal(d4);
        final Decimal d8i40320 = d8.divide(40320L);
        final Decimal d10 = d8.multiplyDecimal(d2);
        final Decimal d10i3628800 = d10.divide(3628800L);
        Decimal answer = Decimal.ONE.subtract(d2i2);
        answer = answer.add(d4i24);
        answer = answer.subtract(d6i720);
        answer = answer.add(d8i40320);
        answer = answer.subtract(d10i3628800);
        // Uses the same snapping thresholds as sin.
        if (answer.lessThan(new Decimal(-999999L, -6L))) {
            return new Decimal(-1L);
        }
        if (answer.greaterThan(new Decimal(999999L, -6L))) {
            return new Decimal(1L);
        }
        if (answer.greaterThan(new Decimal(-5L, -4L)) && answer.lessThan(new Decimal(5L, -4L))) {
            return new Decimal(0L);
        }
        return answer;
    }
    
    // square root by Newton's iteration
    public static final Decimal sqrt(final Decimal argument) {
        if (argument.lessThan(Decimal.ZERO)) {
            return new Decimal(Decimal.NAN);
        }
        if (argument.approxEquals(Decimal.ZERO)) {
            return new Decimal(Decimal.ZERO);
        }
        if (argument.approxEquals(Decimal.ONE)) {
            return new Decimal(Decimal.ONE);
        }
        boolean invert = false;
        int downshifts = 0;
        Decimal arg = new Decimal(argument);
        // Arguments below one are replaced by their reciprocal and the root is inverted back at
        // the end, so the iteration only sees values above one.
        if (argument.lessThan(Decimal.ONE)) {
            arg = Decimal.ONE.divideDecimal(arg);
            invert = true;
        }
        // Pulls an even power of ten out, since sqrt(m·10^e) = sqrt(m·10^(e-2n))·10^n; n = e/2
        // truncates toward zero, so -1, 0 or 1 remains. E.g. 4 at exponent 2 leaves 4 at exponent
        // 0 with n = 1, and the root 2 later gets exponent 1, i.e. 20.
        final long n = arg.exponent / 2L;
        arg = new Decimal(arg.mantissa, arg.exponent - (n << 1));
        final Decimal limit = new Decimal(16L);
        // Each division by 16 is undone by one multiplication by 4 below, because sqrt(16) = 4.
        while (arg.greaterThan(limit)) {
            ++downshifts;
            arg = arg.divide(16L);
        }
        final Decimal argterm = arg;
        Decimal expterm = new Decimal(2L);
        // Runs five steps of x = (x + a/x)/2 from x = 2; for a = 4 the first step already gives (2
        // + 2)/2 = 2.
        for (int i = 5; i > 0; --i) {
            expterm = expterm.add(argterm.divideDecimal(expterm)).divide(2L);
        }
        while (downshifts > 0) {
            --downshifts;
            expterm = expterm.multiply(4L);
        }
        // expterm is a fresh result of the arithmetic above, so its exponent can be raised in
        // place without touching any shared constant.
        expterm.exponent += n;
        if (invert) {
            expterm = Decimal.ONE.divideDecimal(expterm);
        }
        return expterm;
    }
    
    public static final Decimal parse(String numberstr, final int base) {
        boolean minus = false;
        // The sign is removed here and applied after the digits parse. An empty string throws from
        // charAt.
        if (numberstr.charAt(0) == '-') {
            numberstr = numberstr.substring(1);
            minus = true;
        }
        final int fpos = numberstr.indexOf(".");
        long exponent = 0L;
        int epos = numberstr.indexOf('E');
        if (epos == -1) {
            epos = numberstr.indexOf('e');
        }
        if (epos != -1) {
            exponent = Long.parseLong(new String(numberstr.substring(epos + 1)));
            numberstr = numberstr.substring(0, epos);
        }
        if (fpos != -1) {
            // Each digit after the point lowers the exponent by one. E.g. "-12.50e3" has exponent
            // 3, and two fraction digits bring it to 1; the digits "1250" give mantissa -1250,
            // which normalize turns into -125 at exponent 2, i.e. -12500.
            for (int i = fpos + 1; i < numberstr.length() && Character.isDigit(numberstr.charAt(i)); ++i) {
                --exponent;
            }
            numberstr = numberstr.substring(0, fpos) + numberstr.substring(fpos + 1);
            // Leading zeros are stripped only when a point was present, e.g. "0.05" becomes "5" at
            // exponent -2.
            while (numberstr.length() > 1 && numberstr.charAt(0) == '0' && numberstr.charAt(1) != '.') {
                numberstr = numberstr.substring(1);
            }
        }
        long mantissa = 0L;
        int len = numberstr.length();
        StringBuffer numbuf = new StringBuffer(numberstr);
        while (true) {
            // Past 20 digits, and then while parseLong fails, the last digit is dropped. Each drop
            // raises the exponent, e.g. "123456789012345678901" keeps 1234567890123456789 at
            // exponent 2.
            if (len > 20) {
                numbuf = numbuf.deleteCharAt(len - 1);
                ++exponent;
                --len;
            }
            else {
                try {
                    mantissa = Long.parseLong(numbuf.toString(), 10);
                    if (minus) {
                        mantissa = -mantissa;
                    }
                }
                catch (Exception x) {
                    // Non-digit characters also fail here and are dropped one by one. Once the
                    // buffer is empty, deleteCharAt(-1) throws StringIndexOutOfBoundsException out
                    // of parse.
                    numbuf = numbuf.deleteCharAt(len - 1);
                    ++exponent;
                    --len;
                    continue;
                }
                break;
            }
        }
        final Decimal result = new Decimal(mantissa, exponent);
        result.normalize();
        return result;
    }
    
    public static final Decimal pow(final Decimal argument, final Decimal power) {
        // The order of the shortcuts matters: a zero argument returns 0 before the power is
        // examined, so 0 to a negative power gives 0, and 1 to any power gives 1.
        if (argument.approxEquals(Decimal.ZERO)) {
            return new Decimal(Decimal.ZERO);
        }
        if (argument.approxEquals(Decimal.ONE)) {
            return new Decimal(Decimal.ONE);
        }
        if (power.approxEquals(Decimal.ZERO)) {
            return new Decimal(Decimal.ONE);
        }
        if (power.approxEquals(Decimal.ONE)) {
            return new Decimal(argument);
        }
        // toLong truncates, so power 2.5 gives 2, which approxEquals rejects, sending it to the
        // series path; power 3 takes the multiplication loop.
        final long exponent = power.toLong();
        final boolean isinteger = power.approxEquals(new Decimal(exponent));
        if (isinteger) {
            boolean invert = false;
            if (power.lessThanLong(0L)) {
                invert = true;
            }
            Decimal resultval = new Decimal(argument);
            // Multiplies |exponent| - 1 more times and then takes the reciprocal for a negative
            // power: 2^-3 builds 8 and returns 1/8 = 0.125.
            for (long i = 1L; i < (invert ? (-exponent) : exponent); ++i) {
                resultval = resultval.multiplyDecimal(argument);
            }
            if (invert) {
                resultval = Decimal.ONE.divideDecimal(resultval);
            }
            return resultval;
        }
        // Non-integer powers need a positive argument; any other argument reaches the NaN return.
        if (argument.greaterThan(Decimal.ZERO)) {
            // e^(power * ln(argument)) by its Taylor series
            Decimal powerln = power.multiplyDecimal(ln(argument));
            if (powerln.approxEquals(Decimal.ZERO)) {
                return new Decimal(Decimal.ONE);
            }
            Decimal answer = new Decimal(Decimal.ONE);
            // A negative exponent is made positive, and the reciprocal is taken at the end, so
            // every series term is positive.
            final boolean negative = powerln.lessThan(Decimal.ZERO);
            if (negative) {
                powerln = powerln.negate();
            }
            Decimal term = new Decimal(powerln).divide(1L);
            // Each pass adds the current term and then builds the next as term·x/i, so the sum
            // runs from 1 through x^48/48!.
            for (long i = 2L; i < 50L; ++i) {
                answer = answer.add(term);
                term = term.multiplyDecimal(powerln).divide(i);
            }
            if (negative) {
                return Decimal.ONE.divideDecimal(answer);
            }
            return answer;
        }
        return new Decimal(Decimal.NAN);
    }
    
    private static Decimal ln(final Decimal argument) {
        Decimal result = new Decimal(argument);
        // A non-positive argument gives NaN, and one that aligns equal to ONE gives 0.
        if (!argument.greaterThan(Decimal.ZERO)) {
            result = new Decimal(Decimal.NAN);
        }
        else if (result.approxEquals(Decimal.ONE)) {
            result = new Decimal(Decimal.ZERO);
        }
        else {
            boolean isinverted = false;
            if (result.mantissa < 0L) {
                result.mantissa = -result.mantissa;
                isinverted = true;
            }
            int denominators = 0;
            // Halves values above one and counts the halvings, so arguments above one land in
            // (0.5, 1]; each halving is put back below by subtracting LN_2, which adds ln 2.
            while (result.greaterThan(Decimal.ONE)) {
                result = result.divide(2L);
                ++denominators;
            }
            Decimal tmp = new Decimal(result);
            if (!tmp.greaterThan(Decimal.ZERO)) {
                tmp = new Decimal(Decimal.NAN);
            }
            else {
                Decimal r = new Decimal(Decimal.ZERO);
                int tden = 0;
                // Doubles until above 1, then halves once, so tmp lands in (0.5, 1]. The tden
                // doublings are paid back by adding LN_2.
                while (tmp.greaterThan(Decimal.ZERO) && !tmp.greaterThan(Decimal.ONE)) {
                    tmp = tmp.multiply(2L);
                    ++tden;
                }
                tmp = tmp.divide(2L);
                --tden;
                // For t in (0.5, 1], x = (t - 1)/(t + 1) lies in (-1/3, 0], so each odd power
                // shrinks by at least a factor of 9. ln t = 2(x + x^3/3 + x^5/5 + ...), summed
                // through x^49/49.
                final Decimal x = tmp.subtract(Decimal.ONE).divideDecimal(tmp.add(Decimal.ONE));
                Decimal nmr = new Decimal(x);
                final Decimal x2 = nmr.multiplyDecimal(x);
                for (long den = 1L; den < 50L; den += 2L) {
                    final Decimal lnterm = nmr.divide(den);
                    r = r.add(lnterm);
                    nmr = nmr.multiplyDecimal(x2);
                }
                // Doubles the series sum, then adds LN_2 tden times, which takes off ln 2 for each
                // doubling of tmp.
                r = r.multiply(2L);
                for (int i = 0; i < tden; ++i) {
                    r = r.add(Decimal.LN_2);
                }
                tmp = r;
            }
            Decimal r2 = tmp;
            // E.g. ln 4: two halvings give 1, tden ends at 0 and the series gives 0, so the result
            // is 0 minus 2·LN_2, i.e. 2 ln 2.
            for (int i = 0; i < denominators; ++i) {
                r2 = r2.subtract(Decimal.LN_2);
            }
            if (isinverted) {
                r2 = Decimal.ONE.divideDecimal(r2);
            }
            result = r2;
        }
        return result;
    }
    
    public static final Decimal ceil(final Decimal argument) {
        final long rmant = argument.mantissa;
        long rexp = argument.exponent;
        if (argument.exponent < 0L) {
            // At exponent -19 or lower the magnitude is below one, because a long mantissa has at
            // most 19 digits. The ceiling is then 1 for positive values and 0 otherwise, and the
            // shared constants are returned rather than copies.
            if (argument.exponent <= -19L) {
                if (argument.mantissa > 0L) {
                    return Decimal.ONE;
                }
                return Decimal.ZERO;
            }
            else {
                // code is 10 to the power -exponent, at most 10^18. The mantissa is rounded toward
                // zero to a multiple of code and raised by one code if a positive remainder was
                // cut: 314 at exponent -2 becomes 300 and then 400, i.e. 4, while -314 becomes
                // -300, i.e. -3.
                long code = 1L;
                for (long shift = 0L; shift < -argument.exponent; ++shift) {
                    code *= 10L;
                }
                long rmant2 = argument.mantissa / code;
                rmant2 *= code;
                if (argument.mantissa - rmant2 > 0L) {
                    rmant2 += code;
                }
                rexp = argument.exponent;
                return new Decimal(rmant2, rexp);
            }
        }
        else {
            // A non-negative exponent already means an integer, so the value is copied unchanged.
            return new Decimal(rmant, rexp);
        }
    }
    
    public static final Decimal abs(final Decimal argument) {
        if (argument.mantissa < 0L) {
            return argument.negate();
        }
        return new Decimal(argument);
    }
    
    public static final Decimal truncate(final Decimal argument) {
        final long rmant = argument.mantissa;
        long rexp = argument.exponent;
        if (argument.exponent < 0L) {
            // Uses the same bound as ceil, and any such value truncates to the shared ZERO.
            if (argument.exponent <= -19L) {
                return Decimal.ZERO;
            }
            long code = 1L;
            for (long shift = 0L; shift < -argument.exponent; ++shift) {
                code *= 10L;
            }
            // Integer division drops the fraction toward zero: -314 at exponent -2 gives -300,
            // i.e. -3, and the original exponent is kept.
            long rmant2 = argument.mantissa / code;
            rmant2 *= code;
            rexp = argument.exponent;
            return new Decimal(rmant2, rexp);
        }
        else {
            return new Decimal(rmant, rexp);
        }
    }
    
    public static final Decimal fractionPart(final Decimal argument) {
        // The fraction keeps the argument's sign: -3.14 gives -0.14.
        final Decimal trunc = truncate(argument);
        return argument.subtract(trunc);
    }
    
    public static final Decimal toRadians(final Decimal degAngle) {
        // Multiplies by PI before dividing by 180, e.g. 90 degrees gives 90·PI/180, i.e. HALF_PI.
        return degAngle.multiplyDecimal(Decimal.PI).divide(180L);
    }
}
