// Replacement for jaaksi pickerview (org.jaaksi.pickerview, not served by any registry here): one
// option of a column; getSubs() gives the next column's options when it is selected.
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet {
    CharSequence getCharSequence();

    String getValue();

    List<? extends OptionDataSet> getSubs();
}
