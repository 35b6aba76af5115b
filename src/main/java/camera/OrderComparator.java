package camera;

import android.util.Size;

import java.util.Comparator;

import prefetch.PrefetchTask;

/**
 * Each instance sorts in one mode fixed at construction. Both arguments are cast to that mode's
 * type, so one list must not mix Size and PrefetchTask objects.
 */
public final class OrderComparator implements Comparator {

    // 0: tamanhos pela área, do maior para o menor; outro valor: compara objetos PrefetchTask
    public final int kind;

    public OrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        switch (kind) {
            case 0: {
                Size second = (Size) object2;
                Size first = (Size) object1;
                int secondArea = second.getWidth() * second.getHeight();
                int firstArea = first.getWidth() * first.getHeight();
                if (secondArea == firstArea) {
                    return 0;
                }
                // The arguments are swapped so that larger areas sort first. For example,
                // 1920x1080 (area 2073600) comes before 1280x720 (area 921600).
                return Integer.compare(secondArea, firstArea);
            }
            default: {
                PrefetchTask left = (PrefetchTask) object1;
                PrefetchTask right = (PrefetchTask) object2;
                // Regra 1: itens com RecyclerView vêm primeiro
                int firstCond = ((left.view == null) ? 1 : 0) - ((right.view == null) ? 1 : 0);
                if (firstCond != 0) {
                    // An item whose view is null sorts after one whose view is set, whichever argument
                    // it is.
                    return (left.view == null) ? 1 : -1;
                }

                // Regra 2: O campo 'immediate'
                int immediateComparison = ((left.immediate == right.immediate) ? 0 : (left.immediate) ? -1 : 1);
                if (immediateComparison != 0) {
                    return immediateComparison;
                }

                // Regra 3: O campo 'viewVelocity'
                int velocityComparison = right.viewVelocity - left.viewVelocity;
                if (velocityComparison != 0) {
                    return velocityComparison;
                }

                // Regra 4: O campo 'distanceToItem'
                int distanceComparison = left.distanceToItem - right.distanceToItem;
                if (distanceComparison != 0) {
                    return distanceComparison;
                }

                // Regra 5: Se todos os campos forem iguais
                return 0;
            }
        }
    }
}
