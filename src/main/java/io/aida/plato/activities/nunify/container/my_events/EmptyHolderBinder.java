package io.aida.plato.activities.nunify.container.my_events;

import com.otaliastudios.elements.i_2;

import q.u_2;
import q.z.c.p_2;
import q.z.d.j_2;
import q.z.d.k_2;

/**
 * Stateless shared instance whose bind leaves the holder untouched. It fills the binder slot of
 * the upcoming CardElement.
 */
final class EmptyHolderBinder extends k_2 implements p_2<i_2.a_2, Integer, u_2> {
    public static final EmptyHolderBinder INSTANCE = new EmptyHolderBinder();

    @Override
    public Object e(Object holder, Object position) {
        this.bindHolder((i_2.a_2)holder, ((Number)position).intValue());
        return u_2.a;
    }

    public final void bindHolder(i_2.a_2 holder, int position) {
        j_2.e(holder, "holder");
    }

    EmptyHolderBinder() {
        super(2);
    }
}
