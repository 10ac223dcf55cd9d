/*
 * Four callbacks, each receiving a QueryModel, for the delete, joiners, leavers and ad hoc
 * processing stages.
 */
package com.torvevia.sets.rebuildservice;

import com.torvevia.sets.rebuildservice.query.QueryModel;

public interface ISetsRebuildListener {

    void deleteProcessed(QueryModel queryModel);

    void joinersProcessed(QueryModel queryModel);

    void leaversProcessed(QueryModel queryModel);

    void adHocProcessed(QueryModel queryModel);

}
