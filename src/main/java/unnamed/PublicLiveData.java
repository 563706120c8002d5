package unnamed;

import androidx.lifecycle.LiveData;

/**
 * Overrides only to make a(T) public; the behaviour is the superclass's.
 */
public class PublicLiveData<T> extends LiveData<T> {
    @Override public void a(T value) {
        super.a(value);
    }
}
