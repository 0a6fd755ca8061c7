package androidx.lifecycle;

import functions.Producer;

/** An initializer that app.core.Lazy takes. */
public abstract class w_2$a implements Producer {
}
