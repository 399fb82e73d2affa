package app.pair;

import android.util.Pair;

public class LabelPair<F, S> extends Pair<F, S> {

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public LabelPair(F first, S second) {
        super(first, second);
    }

    /**
     * Both values are separated by one space; a null value prints as "null".
     */
    @Override
    public String toString() {
        return first  + " " + second ;
    }
}
