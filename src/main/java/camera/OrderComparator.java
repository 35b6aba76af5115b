package camera;

import android.util.Size;

import java.util.Comparator;

/**
 * Each instance sorts in one mode fixed at construction. Both arguments are cast to that mode's
 * type, so one list must not mix Size and j1.g_2 objects.
 */
public final class OrderComparator implements Comparator {

    // 0: tamanhos pela área, do maior para o menor; outro valor: compara objetos j1.g_2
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
                j1.g_2 left = (j1.g_2) object1;
                j1.g_2 right = (j1.g_2) object2;
                // Regra 1: itens com RecyclerView vêm primeiro
                int firstCond = ((left.d == null) ? 1 : 0) - ((right.d == null) ? 1 : 0);
                if (firstCond != 0) {
                    // An item whose d is null sorts after one whose d is set, whichever argument
                    // it is.
                    return (left.d == null) ? 1 : -1;
                }

                // Regra 2: O campo 'a'
                int aFieldComparison = ((left.a == right.a) ? 0 : (left.a) ? -1 : 1);
                if (aFieldComparison != 0) {
                    return aFieldComparison;
                }

                // Regra 3: O campo 'b'
                int bFieldComparison = right.b - left.b;
                if (bFieldComparison != 0) {
                    return bFieldComparison;
                }

                // Regra 4: O campo 'c'
                int cFieldComparison = left.c - right.c;
                if (cFieldComparison != 0) {
                    return cFieldComparison;
                }

                // Regra 5: Se todos os campos forem iguais
                return 0;
            }
        }
    }
}
