/*
 * Builds the metadata update for one business set after a rebuild. Listeners attached to each
 * query model write leaver, joiner and delete row counts into one shared HistoryUpdate held by
 * this handler. doMetaDataUpdate later reads those counts while it assembles the ISetUpdate. For
 * that reason addQueryExecutionListener must be called and the queries run before
 * doMetaDataUpdate; otherwise the joiner count used for the history total has not been set by any
 * listener. doMetaDataUpdate fills identity fields, the membership count, the rebuild counter, the
 * refresh date, the calendar period, history and per-step counts, in that order.
 */
package com.torvevia.sets.rebuildservice.metadata;

import com.torvevia.dsl.services.data.datatable.DataRow;
import com.torvevia.dsl.services.data.datatable.DataTable;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.SetType;
import com.torvevia.mds.sets.calendars.Calendar;
import com.torvevia.mds.sets.calendars.Period;
import com.torvevia.sets.rebuildservice.ISetsRebuildListener;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.query.QueryExecutionHandler;
import com.torvevia.sets.rebuildservice.query.QueryModel;
import com.torvevia.sets.rebuildservice.query.SetQueryType;
import com.torvevia.sets.rebuildservice.steps.VisualDataStepHelper;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.metadata.IHistoryUpdate;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.IStepUpdate;
import com.torvevia.sets.services.metadata.impl.HistoryUpdate;
import com.torvevia.sets.services.metadata.impl.SetUpdate;
import com.torvevia.sets.services.metadata.impl.StepUpdate;

import java.util.Date;

/**
 * This is the class which receives call back messages while execution is going
 * on and then accumulates the data for meta data change.
 */
public class MetaDataUpdateHandler
{


	

	
	private BusinessSet set = null;
	private QueryExecutionHandler queryHandler = null;
	private ISetsRebuildListener rebuildListener = null;
	/**
	 * A single history record per handler, filled partly by the listener callbacks and partly by
	 * updateMemberHistory, then added to the set update.
	 */
	private IHistoryUpdate historyUpdate = null;
	/**
	 * Reset in the constructor, so the history start time is when the handler was built and the
	 * recorded span runs from construction to updateMemberHistory.
	 */
	private Date startDate = new Date();

	/**
	 * Construction, takes the set object.
	 * 
	 * @param set
	 */
	public MetaDataUpdateHandler(BusinessSet set, QueryExecutionHandler queryHandler)
	{
		this.set = set;
		this.queryHandler = queryHandler;
		this.historyUpdate = new HistoryUpdate();
		this.startDate = new Date(System.currentTimeMillis());
	}


	/**
	 * Every registered listener writes into the same historyUpdate, so if several models report
	 * joiners, the last callback overwrites the earlier value instead of adding to it.
	 */
	public void addQueryExecutionListener(QueryModel queryModel) {
		queryModel.addSetsRebuildListener(new ISetsRebuildListener() {
			
			public void leaversProcessed(QueryModel queryModel) {
				historyUpdate.setLeaver(queryModel.getRowsAffected());
			}
			
			public void joinersProcessed(QueryModel queryModel) {
				historyUpdate.setJoiners(queryModel.getRowsAffected());				
			}
			
			public void deleteProcessed(QueryModel queryModel) {
				historyUpdate.setDeleted(queryModel.getRowsAffected());
			}
			
			// Ad hoc queries leave the history counts untouched.
			public void adHocProcessed(QueryModel queryModel) {
			}
		});
	}

	/**
	 * Triggers the update operations.
	 * 
	 * @param businessSegmentation
	 * @return ISetUpdate if successful
	 * @throws SetRebuildServiceException
	 */
	public ISetUpdate doMetaDataUpdate(BusinessSegmentation businessSegmentation, boolean isCombinationStrategy)
			throws SetRebuildServiceException
	{
		ISetUpdate setUpdate = new SetUpdate();

		// Order matters: the membership count must be set before updateMemberHistory and
		// updateSteps, which both read setUpdate.getCount().
		initSetUpdate(businessSegmentation,setUpdate);
		updateMemberShipCount(businessSegmentation,setUpdate);
		updateNoOfRebuilds(setUpdate);
		updateLastRebuildDate(setUpdate);
		updateLastRefreshPeriodSeq(businessSegmentation,setUpdate);
		updateMemberHistory(businessSegmentation,setUpdate);

		updateSteps(setUpdate, isCombinationStrategy);

		return setUpdate;
	}

	private void initSetUpdate(BusinessSegmentation businessSegmentation,
			ISetUpdate setUpdate) {
		setUpdate.setUuid(set.getIdentifier());
		setUpdate.setSetName(set.getBusinessName());
		setUpdate.setSetPath(SetRebuildServiceHelper.getSetNodePath(set));
		// Only a placeholder; updateNoOfRebuilds replaces it with the incremented value.
		setUpdate.setNoOfRebuilds(set.getNoOfRebuilds());
		setUpdate.setMembershipTableName(set.getSubject(businessSegmentation).getMembershipTable().getTableName());
	}

	private void updateMemberShipCount(BusinessSegmentation businessSegmentation,
			ISetUpdate setUpdate) throws SetRebuildServiceException {
		//need to compute the membership count and set on set object.
		String memberCountSQL = MTSQLHelper.selectCountStarFromTableWithIdAndEdateScript(
				set.getSubject(businessSegmentation).getMembershipTable().getTableName(), 
				"set_uuid",
				set.getIdentifier(),queryHandler.getSyntax());
		
		// A fresh model with no listener from this class, so running the count query does not
		// alter the history counts.
		QueryModel  model = new QueryModel(SetQueryType.JOINERS);
		model.setSql(memberCountSQL);
		DataTable dataTable = queryHandler.executeSelectQuery(model);
		// Expects the count query to return at least one row and reads its first column.
		DataRow dataRow = dataTable.getRows().get(0);
		String cnt = String.valueOf(dataRow.getValue(0));

		//the count may come back with a fractional part, strip it
		if( cnt.indexOf(".")>-1 )
		{
			// For example "42.0" becomes "42", so the integer parse below succeeds.
			cnt = cnt.substring(0,cnt.indexOf("."));
		}
		
		// The text is parsed as an int and only then widened to long, so a count beyond int range
		// throws NumberFormatException.
		long count = Integer.valueOf(cnt).longValue();
		setUpdate.setCount(count);
	}

	//increment the number of rebuilds
	private void updateNoOfRebuilds(ISetUpdate setUpdate) {
		// For example, a set with 4 previous rebuilds is recorded with 5.
		setUpdate.setNoOfRebuilds(set.getNoOfRebuilds() + 1L);
	}

	private void updateLastRefreshPeriodSeq(
			BusinessSegmentation businessSegmentation, ISetUpdate setUpdate) {
		Period period = null;
		
		// Non-calendar sets leave the last refreshed period unset.
		if(SetType.CALENDAR.equals(set.getType()))
		{
			//set the last refreshed period from the today date
			Calendar setCalendar = businessSegmentation.getCalendarFromIdentifier(set.getCalendarIdentifier());
			if( set.isIsAutoFill() )
			{
				// Autofill sets take their period from VisualDataStepHelper; other sets take the
				// calendar period containing the set's "today" date. updateMemberHistory repeats
				// this choice, so both must change together.
				period = VisualDataStepHelper.getAutofillPeriod(businessSegmentation, setCalendar, set);
			}
			else
			{
				Date todaysDate = SetRebuildServiceHelper.getTodaysDate(set).getTime();
				period = setCalendar.getCurrentPeriod(todaysDate);
			}
			setUpdate.setLastRefreshedPeriodSeq(period.getSequence());
		}
	}

	//Populate the last refreshed date as today.
	private void updateLastRebuildDate(ISetUpdate setUpdate) {
		setUpdate.setLastRefreshDate(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Update steps.
	 * @param setUpdate
	 */
	private void updateSteps(ISetUpdate setUpdate,boolean isCombinationStrategy)
	{
		for (BusinessStep step : set.getSteps()) {
			IStepUpdate stepUpdate = new StepUpdate();
			stepUpdate.setUuid(step.getIdentifier());
			stepUpdate.setLastRefreshDate(new Date(System.currentTimeMillis()));
			// The step whose sequence equals the number of steps gets the set's final membership
			// count; with three steps, that is the step with sequence 3.
			if(step.getSequence() == set.getSteps().size()){
				
				stepUpdate.setCount(setUpdate.getCount());					
			}
			else if(isCombinationStrategy)
			{
				// Under a combination strategy, intermediate steps are marked with -1 rather than
				// keeping their stored count.
				stepUpdate.setCount(-1L);					
			}
			else {
				stepUpdate.setCount(step.getCount());					
			}
			// Keyed by step identifier, so a repeated identifier keeps only the later step's
			// update.
			setUpdate.getStepUpdates().put(step.getIdentifier(),stepUpdate);		
		}
		
	}

	/**
	 * Update history.
	 * @param setUpdate
	 */
	private void updateMemberHistory(BusinessSegmentation businessSegmentation,ISetUpdate setUpdate)
	{		
		Period period = null; 
		java.util.Calendar todaysDate = SetRebuildServiceHelper.getTodaysDate(set);
		if(SetType.CALENDAR.equals(set.getType()))
		{			
			//set the last refreshed period from the today date
			Calendar setCalendar = businessSegmentation.getCalendarFromIdentifier(set.getCalendarIdentifier());
			if( set.isIsAutoFill() )
			{
				period = VisualDataStepHelper.getAutofillPeriod(businessSegmentation, setCalendar, set);
			}
			else
			{
				period = setCalendar.getCurrentPeriod(todaysDate.getTime());
			}
			historyUpdate.setPeriodSeq(period.getSequence());	
		}
		
		// Members is the current membership count from the count query, not a value derived from
		// joiners and leavers.
		historyUpdate.setMembers(setUpdate.getCount());
		
		long previousTotal = 0;
		if(set.getHistory().size() > 0)
		{
			// The previous total is the last entry in the set's history list, or 0 when there is
			// no history; for example, a previous total of 100 with 20 joiners gives 120.
			previousTotal = set.getHistory().get(set.getHistory().size()-1).getTotalRecords();
		}
		historyUpdate.setTotal(previousTotal+historyUpdate.getJoiners());//total is the previous total plus joiners; leavers are not subtracted
		historyUpdate.setStartTime(startDate);
		// The end time is taken here, after the membership count and the period have been
		// resolved.
		historyUpdate.setEndtime(new Date(System.currentTimeMillis()));		
		setUpdate.getHistoryUpdates().add(historyUpdate);
		
	}
	/**
	 * @return the rebuildListener
	 */
	public ISetsRebuildListener getRebuildListener() {
		// Only stored and returned here; the listeners created in addQueryExecutionListener do not
		// use it.
		return rebuildListener;
	}

	/**
	 * @param rebuildListener the rebuildListener to set
	 */
	public void setRebuildListener(ISetsRebuildListener rebuildListener) {
		this.rebuildListener = rebuildListener;
	}	
	

}
