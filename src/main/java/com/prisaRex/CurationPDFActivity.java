/*
 * Tab screen that only inflates maintab_curationpdf_layout and adds no behavior.
 */
package com.prisaRex;

import android.os.Bundle;

public class CurationPDFActivity extends BaseActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintab_curationpdf_layout);
    }
}
