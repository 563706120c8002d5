package unnamed;

import androidx.lifecycle.LiveData;

/**
 * Overrides only to make setValue(T) public; the behaviour is the superclass's.
 */
public class PublicLiveData<T> extends LiveData<T> {
    @Override public void setValue(T value) {
        super.setValue(value);
    }
}
