package com.torvevia.sets.rebuildservice.helpers;

import com.torvevia.dsl.framework.service.ServiceNotFoundException;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.mds.consumption.RepositoryConsumer;
import com.torvevia.mds.datafoundation.Column;
import com.torvevia.mds.datafoundation.DataFoundation;
import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.helpers.BindingHelper;
import com.torvevia.mds.services.helpers.PathHelper;
import com.torvevia.mds.services.helpers.RelationalUniverseHelper;
import com.torvevia.mds.services.helpers.UniverseHelper;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessSetHistory;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.BusinesssetFactory;
import com.torvevia.mds.sets.businessset.SetFolder;
import com.torvevia.mds.sets.businessset.SetNode;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.binding.SQLBinding;
import com.torvevia.mds.universe.business.Attribute;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.semanticlayer.qt.QTException;
import com.torvevia.semanticlayer.qt.QueryGenerationService;
import com.torvevia.semanticlayer.qt.SessionVariables;
import com.torvevia.semanticlayer.qt.internal.ParameterService;
import com.torvevia.semanticlayer.qt.tools.AnswerConverter;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.query.QueryExecutionHandler;
import com.torvevia.sets.services.SetServiceException;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.metadata.IHistoryUpdate;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.IStepUpdate;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.sql.SyntaxManager;
import com.torvevia.sets.services.table.DataType;
import com.sap.sl.queryexecutionplan.NativeQueryNode;
import com.sap.sl.queryexecutionplan.QueryExecutionPlan;
import com.sap.sl.queryexecutionplan.QueryExecutionPlanNode;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ObjectOperand;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SubQueryOperand;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.emf.ecore.EObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Contains helper methods for query execution handler
 */
public class SetRebuildServiceHelper
{

    private static final ILogger LOGGER = LoggerManager.getLogger( SetRebuildServiceHelper.class.getCanonicalName() );

    /**
     * Used as a path separator to create the full path of objects in the set tree.
     */
    public static final char PATH_SEPARATOR = '\\';

    /**
     * Used as an escape character when handling objects names including the separator.
     */
    public static final char PATH_ESCAPE = '§';

    /**
     * Override current date and end override syntax from the Set Description
     */
    private static final String OVERRIDE_CURRENT_DATE_SYNTAX = "*|#**OVERRIDE_CURRENT_DATE**#|*";
    private static final String END_OVERRIDE__SYNTAX = "*|#**END_OVERRIDE**#|*";

    /**
     * XML Properties
     */
    private static final String SET_QUERY_TAG = "SET_QUERY";
    private static final String UNIVERSE_ID_TAG = "UNIVERSE_ID";
    private static final String EMPTY_VALUE = "";

    private static final String TEMP_TABLE_NAME_PREFIX = "STO";
    private static final Object LOCK = new Object();

    private static XmlPullParserFactory xppFactory;

    public static String getUniverseID( String xml )
    {
        XmlPullParser xpp = null;
        // The factory is created once and shared by all calls. LOCK makes only one thread create
        // and configure it.
        synchronized( LOCK ) {
            if( xppFactory == null ) {
                try {
                    xppFactory = XmlPullParserFactory.newInstance( System.getProperty(
                            XmlPullParserFactory.PROPERTY_NAME, null ), null );
                }
                catch( XmlPullParserException eXmlPullParser ) {
                    eXmlPullParser.printStackTrace();
                }
                // The parser is namespace aware, so the UNIVERSE_ID attribute below is looked up with
                // the empty namespace, that is, an unprefixed UNIVERSE_ID.
                xppFactory.setNamespaceAware( true );
            }
        }
        try {
            xpp = xppFactory.newPullParser();
            xpp.setInput( new StringReader( xml ) );
        }
        catch( XmlPullParserException eXmlPullParser ) {
            eXmlPullParser.printStackTrace();
        }
        String universeID = EMPTY_VALUE;
        boolean done = false;
        do {
            int eventType = 0;
            try {
                // nextToken also reports comments, text and other tokens. Only START_TAG and
                // END_DOCUMENT change the outcome.
                eventType = xpp.nextToken();
            }
            catch( XmlPullParserException eXmlPullParser ) {
                eXmlPullParser.printStackTrace();
                // A document that cannot be read ends the scan with no universe ID.
                done = true;
            }
            catch( IOException eIO ) {
                eIO.printStackTrace();
                done = true;
            }
            switch( eventType ) {
            case XmlPullParser.START_TAG: {

                // Scanning stops at the first SET_QUERY element, so later ones are ignored.
                if( SET_QUERY_TAG.equals( xpp.getName() ) ) {
                    universeID = xpp.getAttributeValue( EMPTY_VALUE, UNIVERSE_ID_TAG );
                    done = true;
                }
                break;
            }
            case XmlPullParser.END_DOCUMENT: {
                done = true;
                break;
            }
            }
        }
        while( !done );

        // "" when the document has no SET_QUERY element. When SET_QUERY has no UNIVERSE_ID
        // attribute, the parser returns null.
        return universeID;
    }

    /**
     * Gets the universe object from the repository consumer
     * 
     * @param queryContext query context
     * @param repositoryConsumer repository consumer
     */
    public static Universe getUniverse( String queryContext, RepositoryConsumer repositoryConsumer )
    {
        // queryContext must be a valid URI string, or URI.create throws IllegalArgumentException.
        URI universeUri = URI.create( queryContext );
        return (Universe)repositoryConsumer.getResource( universeUri, Universe.class );
    }

    public static String generateSQL( QueryGenerationService queryService, QuerySpec spec, IConnectionSolver solver,
            List<Answer> answers ) throws ServiceNotFoundException, QTException
    {
        // Call Consumption API to generate SQL
        List<com.sap.sl.parameter.Answer> sdkAnswers = convertAuthoringToSDKAnswers( answers );
        // keeps the current value of the qualifiers.
        boolean isAddQualifiers = spec.isAddQualifier();

        // qualifiers are deactivated while the query is generated
        spec.setAddQualifier( false );
        // Qualifiers stay off until the restore in the finally block, which runs on every path.
        // The plan and the query text are built without them.
        String queryText;
        try {
            QueryExecutionPlan execPlan = generateExecutionPlan( queryService, spec, sdkAnswers );
            switch( execPlan.getStatus() ) {
            case NEED_CONTEXT:
                throw new SetRebuildServiceException( "missing Contexts" );
            case GENERATED:
                QueryExecutionPlanNode queryNode = execPlan.getQueryExecPlanTree();
                // The plan tree root is expected to be a NativeQueryNode. A fully generated plan gives
                // its native string directly.
                NativeQueryNode nativeQuery = (NativeQueryNode)queryNode;
                queryText = nativeQuery.getNativeQueryString();
                break;
            case NEED_PROMPT:
            case NEED_SUBSTITUTION:

                SessionVariables sessionVariables = new SessionVariables( solver );
                // Prompts and substitutions are filled from the converted answers and from session
                // variables built on the solver. The executable string, not the native one, then
                // carries the substituted values.
                ParameterService.substitute( execPlan, sdkAnswers, queryService.getQueryUniverse(), null, sessionVariables,
                        null );
                queryNode = execPlan.getQueryExecPlanTree();
                nativeQuery = (NativeQueryNode)queryNode;
                queryText = nativeQuery.getExecutableQueryString();

                break;

            default:
                throw new SetRebuildServiceException( "Internal error" );
            }
        }
        finally {
            // restores the original value of the qualifiers
            spec.setAddQualifier( isAddQualifiers );
        }
        return queryText;
    }

    /**
     * Generate the queryExecution Plan for the query specification.
     * 
     * @param queryService queryGeneration Service
     * @param spec querySpec
     * @param sdkAnswers answers to the query parameters
     * @return returns generated query execution plan for the query specification.
     */
    private static QueryExecutionPlan generateExecutionPlan( QueryGenerationService queryService, QuerySpec spec,
            List<com.sap.sl.parameter.Answer> sdkAnswers )
    {
        QueryExecutionPlan queryExecutionPlan;
        try {
            queryExecutionPlan = queryService.generateQueryExecutionPlan( spec, sdkAnswers );
        }
        catch( QTException e ) {
            // QTException is wrapped here as an unchecked RuntimeException, so callers of
            // generateSQL receive a RuntimeException for plan failures rather than a QTException.
            throw new RuntimeException( "Cannot generate execution plan", e );
        }
        return queryExecutionPlan;
    }

    /**
     * Converts the list <code>com.torvevia.mds.parameter.Answer</code> to list of
     * <code>com.sap.sl.parameter.Answer</code>
     * 
     * @param authoringAnswers list of authoring answers
     * @return returns the answers of type <code>com.sap.sl.parameter.Answer</code>
     */
    private static List<com.sap.sl.parameter.Answer> convertAuthoringToSDKAnswers( List<Answer> authoringAnswers )
    {
        List<com.sap.sl.parameter.Answer> sdkAnswers = new ArrayList<com.sap.sl.parameter.Answer>();
        // One converted answer per input, in the same order. An empty list gives an empty list.
        for( Answer authoringAnswer : authoringAnswers ) {
            com.sap.sl.parameter.Answer sdkAnswer = AnswerConverter
                    .convertAnswerFromAuthoringToConsumption( authoringAnswer );
            sdkAnswers.add( sdkAnswer );
        }
        return sdkAnswers;
    }

    /**
     * Generates the name of the temporary table
     * 
     * @param syntax SQL syntax
     * @param set input business set
     * @param seed value appended to the set identifier
     * @return name of the temp table
     */
    public static String generateTempTableName( ISyntax syntax, BusinessSet set, long seed )
    {
        // prefix is the syntax temp table prefix + STO, followed by the set identifier concatenated to the seed
        String prefix = syntax.getTempTablePrefix() + TEMP_TABLE_NAME_PREFIX;
        // The seed is appended as decimal text. Set identifier "ABC" with seed 42 gives "ABC42",
        // which is combined with the syntax prefix followed by "STO".
        String partTableName = set.getIdentifier() + String.valueOf( seed );

        return MTSQLHelper.getTableName( prefix, partTableName );
    }

    /**
     * Strips the aggregation function from an object expression.
     * 
     * 
     * @param objectExpression - an object expression. e.g. count("Dimension"."Column Name")
     * @return string without the aggregation function.
     */
    public static String stripAggregateFunction( String objectExpression )
    {
        int startPos = objectExpression.indexOf( "(\"" );
        if( startPos != -1 ) {
            int endPos = objectExpression.indexOf( "\")" );
            // The quotes around the names are kept. For count("Dimension"."Column Name"), startPos
            // is 5 and the result is "Dimension"."Column Name". The first `")` closes the
            // expression.
            objectExpression = objectExpression.substring( startPos + 1, endPos + 1 );
            return objectExpression;
        }
        return objectExpression;
    }

    public static String useTableAliasForColumnExp( String objectExpression, String alias )
    {
        int tableIndex = objectExpression.indexOf( "." );
        String tablename = objectExpression.substring( 0, tableIndex );
        // Only the table prefix is replaced. "T1.COL" with alias "A" gives "A.COL". An expression
        // without a dot makes substring throw StringIndexOutOfBoundsException.
        objectExpression = alias + objectExpression.substring( tablename.length() );
        return objectExpression;
    }

    public static String getTableAlias( String objectExpression )
    {
        int fromPos = objectExpression.indexOf( "FROM" );
        fromPos += 4;
        int nextKeywordPos = objectExpression.indexOf( "WHERE" );
        if( nextKeywordPos == -1 ) {
            nextKeywordPos = objectExpression.indexOf( "ORDER BY" );
        }
        // The keywords are matched in upper case only. The FROM clause must be followed by WHERE
        // or ORDER BY, otherwise substring receives -1 and throws. For "SELECT x FROM T1 A WHERE
        // y", tableExpression is "T1 A" and the alias returned is " A", leading space included. A
        // table with no alias gives "".
        String tableExpression = objectExpression.substring( fromPos, nextKeywordPos );
        tableExpression = tableExpression.trim();
        int spaceIndex = tableExpression.indexOf( " " );
        String alias = "";
        if( spaceIndex > -1 )
            alias = tableExpression.substring( spaceIndex, tableExpression.length() );

        return alias;
    }

    /**
     *
     * This method gets the java class from SQL Type from ResultSetMetadata.
     * 
     */
    public static Class<?> getClassFromSQLType( int SQLType )
    {

        switch( SQLType ) {
        // long type
        case Types.BIGINT:
            return Long.TYPE;
        case Types.BINARY:
        case Types.LONGVARBINARY:
            return Array.class;
            // String
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return String.class;
            // integer
        case Types.NUMERIC:
        case Types.INTEGER:
            return Integer.TYPE;
            // decimal type
        case Types.DECIMAL:
            return BigDecimal.class;
            // short type
        case Types.SMALLINT:
            return Short.class;
            // float type
        case Types.FLOAT:
            return Float.TYPE;
            // double type
        case Types.DOUBLE:
            return Double.TYPE;
            // date type
        case Types.DATE:
            return Date.class;
            // time type
        case Types.TIME:
            return Time.class;
            // timestamp type
        case Types.TIMESTAMP:
            return Timestamp.class;
        default:
            return null;
        }

    }

    /**
     * Extract the log message from Exceptions.
     * 
     * @param ex : exception
     * @return : error message.
     */
    public static String getErrorMsg( Exception ex )
    {
        // CAUTION : Need to handle Null pointer exception also
        if( ex.getCause() != null && ex.getCause().getMessage() != null ) {
            return ex.getCause().getMessage();
        }
        else if( ex.getMessage() != null ) {
            return ex.getMessage();
        }
        else if( ex.getCause() == null ) {
            return "No message found. Might be a null pointer";
        }
        // Reached when a cause exists but neither the cause nor the exception has a message.
        return "";
    }

    /**
     * To get the solved connection for different consumer services
     * 
     * @param universe universe
     * @param solver connection solver
     * @return the solved relational connection
     */
    public static SolvedRelationalConnection getSolvedConnection( Universe universe, IConnectionSolver solver )
    {
        // The solver is required because the connection is resolved from the data foundation's
        // data source.
        if( solver == null ) {
            throw new IllegalStateException( "IConnectionSolver Solver should not be null" );
        }
        // Only the first binding set is used. The universe needs at least one.
        DataFoundation df = universe.getBindingSets().get( 0 ).getDataFoundation();
        return solver.solveRelational( df.getDataSource() );
    }

    /**
     * This function initializes the Query execution handler
     * 
     * @param universe universe
     * @param segmentation business segmentation
     * @param solver connection solver
     * 
     * @return the initialized query execution handler
     * @throws SetRebuildServiceException unspecified exception
     */
    public static QueryExecutionHandler Initialize( Universe universe, BusinessSegmentation segmentation,
            IConnectionSolver solver ) throws SetRebuildServiceException
    {

        SyntaxManager syntaxManager;
        SolvedRelationalConnection connection = null;

        connection = getSolvedConnection( universe, solver );

        try {
            syntaxManager = new SyntaxManager( universe, connection, solver );
        }
        catch( SetServiceException e ) {

            // The checked SetServiceException from syntax resolution is rethrown wrapped in
            // SetRebuildServiceException.
            throw new SetRebuildServiceException( e );
        }
        return new QueryExecutionHandler( connection, syntaxManager.getSyntax(), solver );
    }

    public static BusinessObject getBusinessItemFromReference( Universe universe, ObjectReference reference )
    {
        if( reference == null ) {
            return null;
        }

        // The identifier lookup comes first, and the path is used only when the identifier finds
        // nothing. Items that are not BusinessObjects give null.
        BusinessItem item = UniverseHelper.getBusinessItemByIdentifier( universe, reference.getIdentifier() );
        if( item == null ) {
            item = UniverseHelper.getBusinessItemByPath( universe, reference.getPath() );
        }

        return item instanceof BusinessObject ? (BusinessObject)item : null;
    }

    /**
     * Converts bo data type to basic data type
     * 
     * @param universe
     * @param businessObjectIdentifier
     */
    public static DataType getBasicDataType( Universe universe, String businessObjectIdentifier )
    {

        BusinessObject bo = (BusinessObject)UniverseHelper.getBusinessItemByIdentifier( universe,
                businessObjectIdentifier );
        // The type comes from the first column of the primary key's first binding.
        Attribute property = UniverseHelper.getPrimaryKey( bo );

        if( property != null ) {
            @SuppressWarnings( "deprecation" )
            List<Column> columns = BindingHelper.getColumns( property.getBindings().get( 0 ), true );
            if( columns.size() > 0 ) {
                Column column = columns.get( 0 );
                return MTSQLHelper.convertBODataTypeToBasic( column.getDataType() );
            }

        }
        // Fallback when the object has no primary key or its binding has no columns.
        return DataType.NUMERIC;
    }

    /**
     * To get the subject dimension primary key Business object
     * 
     * @param set
     * @return
     */

    public static BusinessObject getSubjectPrimaryKeyObject( BusinessSegmentation segmentation, Universe universe,
            BusinessSet set )
    {

        // Only the first business item reference of the set's subject is used.
        BusinessObject businessObject = SetRebuildServiceHelper.getBusinessItemFromReference( universe, set
                .getSubject( segmentation ).getBusinessItemReferences().get( 0 ) );
        Attribute property = UniverseHelper.getPrimaryKey( businessObject );
        if( property == null ) {
            throw new SetRebuildServiceException(
                    "Primary Key not found for Business Object. Please check the Business Object is configured correctly" );
        }

        // The primary-key attribute is returned, not the subject object itself.
        return property;

    }

    public static boolean isDifferentSubjects( BusinessSegmentation segmentation, Universe universe,
            BusinessSet childSet, BusinessSet ParentSet )
    {

        // for single dimension both parent set and child set will have same primary key business object
        BusinessObject childPrimaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject( segmentation, universe,
                childSet );

        BusinessObject parentPrimaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject( segmentation, universe,
                ParentSet );
        // for single dimension both parent set and child set will have same primary key business object identifier
        if( !childPrimaryKey.getIdentifier().equals( parentPrimaryKey.getIdentifier() ) ) {

            return true;
        }
        return false;
    }

    /**
     * Get's todays date in UTC timezone and overrides the current date if the description contains the
     * *|#**OVERRIDE_CURRENT_DATE**#|*..*|#**END_OVERRIDE**#|* tags
     * 
     * e.g: Dummy Set *|#**OVERRIDE_CURRENT_DATE**#|*1-1-2009,00::00::00*|#**END_OVERRIDE**#|*
     * 
     * @param set
     * @return
     */
    public static Calendar getTodaysDate( BusinessSet set )
    {
        // initialize a new date with the TimeZone.getTimeZone("UTC") as backend timestamp
        // will be in UTC format and also while persisting we are using the UTC format.

        Calendar todayDate = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
        // The override sets fields on the UTC calendar, so the given date and time are read as
        // UTC.
        if( isOverrideCurrentDate( set ) ) {
            todayDate = overrideCurrentDate( set, todayDate );

        }

        return todayDate;
    }

    /**
     * Checks if the current date of the instance should be overriden by searching the description for
     * OVERRIDE_CURRENT_DATE_SYNTAX and END_OVERRIDE__SYNTAX tags
     * 
     * @param set Input Business Set to check
     * @return
     */
    public static boolean isOverrideCurrentDate( BusinessSet set )
    {
        if( set != null ) {
            return isOverrideCurrentDate( set.getDescription() );
        }
        else {
            return false;
        }
    }

    /**
     * Checks if setDescription contains OVERRIDE_CURRENT_DATE_SYNTAX and END_OVERRIDE__SYNTAX tags
     * 
     * @param setDesctiption
     * @return
     */
    public static boolean isOverrideCurrentDate( String setDesctiption )
    {
        // Both tags must be present. Their order is not checked here.
        if( setDesctiption != null && setDesctiption.contains( OVERRIDE_CURRENT_DATE_SYNTAX )
                && setDesctiption.contains( END_OVERRIDE__SYNTAX ) ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Overrides the input date with the Set's description values if defined. Date parts must be in the following
     * format: DD-MM-YYYY. Time parts must be: hr::min::sec
     * 
     * e.g. Dummy Set *|#**OVERRIDE_CURRENT_DATE**#|*1-1-2009,00::00::00*|#**END_OVERRIDE**#|*
     * 
     * @param set
     * @param cal
     * @return
     */
    public static Calendar overrideCurrentDate( BusinessSet set, Calendar cal )
    {
        if( isOverrideCurrentDate( set ) ) {
            LOGGER.info( "Current Date Override found" );
            String description = set.getDescription();
            // The date text lies between the first start tag and the last end tag. For "Dummy Set
            // *|#**OVERRIDE_CURRENT_DATE**#|*1-1-2009,00::00::00*|#**END_OVERRIDE**#|*" it is
            // "1-1-2009,00::00::00".
            int indexStart = description.indexOf( OVERRIDE_CURRENT_DATE_SYNTAX ) + OVERRIDE_CURRENT_DATE_SYNTAX.length();
            int indexEnd = description.lastIndexOf( END_OVERRIDE__SYNTAX );
            String dateOverride = description.substring( indexStart, indexEnd );

            // Without a comma nothing is overridden, not even a well-formed date on its own. The
            // date part always comes before the comma and the time part after it.
            if( dateOverride.contains( "," ) ) {
                String[] splitDateTime = dateOverride.split( "," );
                String[] dateComponents = splitDateTime[0].split( "-" );

                if( dateComponents.length == 3 ) {
                    LOGGER.info( "Overriding date" );
                    int day = Integer.valueOf( dateComponents[0] );
                    // Calendar months are zero-based, so "1" becomes January (0) and "12" becomes
                    // December (11). Integer.valueOf throws NumberFormatException on a part that
                    // is not a number.
                    int month = Integer.valueOf( dateComponents[1] ) - 1;
                    int year = Integer.valueOf( dateComponents[2] );

                    cal.set( Calendar.DATE, day );
                    cal.set( Calendar.MONTH, month );
                    cal.set( Calendar.YEAR, year );
                }

                if( splitDateTime.length == 2 ) {
                    String[] timeComponents = splitDateTime[1].split( "::" );
                    if( timeComponents.length == 3 ) {
                        LOGGER.info( "Overriding time" );
                        int hr = Integer.valueOf( timeComponents[0] );
                        int min = Integer.valueOf( timeComponents[1] );
                        int sec = Integer.valueOf( timeComponents[2] );

                        // Only hour, minute and second are set, so the millisecond of the current
                        // instant stays. When the time part is absent or malformed, the current
                        // UTC time of day stays.
                        cal.set( Calendar.HOUR_OF_DAY, hr );
                        cal.set( Calendar.MINUTE, min );
                        cal.set( Calendar.SECOND, sec );
                    }
                }
            }
        }
        return cal;
    }

    public static String createPath( final String... nodes )
    {
        return PathHelper.createPath( PATH_SEPARATOR, PATH_ESCAPE, nodes );
    }

    /**
     * @param setNode
     * @param nodes
     */
    private static void getSetNodePath( final SetNode setNode, final List<String> nodes )
    {
        // The path is collected leaf first. A node whose container is not a SetFolder, such as the
        // root, adds nothing and ends the recursion.
        final EObject parent = setNode.eContainer();

        if( parent instanceof SetFolder ) {
            // A null business name is written as "[null]" so the path keeps one entry per level.
            nodes.add( setNode.getBusinessName() == null ? "[null]" : setNode.getBusinessName() );
            getSetNodePath( (SetNode)parent, nodes );
        }
        else if( parent == null ) {
            // A detached node is marked "[Unknown Reference]" instead of being dropped.
            nodes.add( "[Unknown Reference]" );
        }
        // The root is not to be included in the path
    }

    public static String getSetNodePath( final SetNode setNode )
    {
        final List<String> nodes = new ArrayList<String>();
        getSetNodePath( setNode, nodes );
        // Reversal turns the leaf-first list into root-first order. A set S in folder F1 under the
        // root gives ["S", "F1"], then "F1\S".
        Collections.reverse( nodes );
        return createPath( nodes.toArray( new String[nodes.size()] ) );
    }

    /**
     * Returns tables for the business item
     * 
     * @param universe universe
     * @param businessItemId business item identifier
     * @return list of tables for the business item.
     */
    public static java.util.List<Table> getTableForBusinessItem( Universe universe, String businessItemId )
    {
        BusinessItem subject = universe.getBusinessItemFromIdentifier( businessItemId );
        if( subject == null ) {
            // null, not an empty list, when the item or its binding is missing.
            return null;
        }
        SQLBinding sqlBinding = BindingHelper.getBinding( subject );
        if( sqlBinding == null ) {
            return null;
        }
        List<Table> tables = new ArrayList<Table>();
        List<Column> columns = BindingHelper.getColumns( sqlBinding, false );
        // With no direct column, the tables referenced by the binding expression stand in for the
        // column's table.
        if( ( columns == null ) || ( columns.size() == 0 ) ) {
            // no direct column: take the tables referenced by the binding expression
            Collection<Table> exprTables = RelationalUniverseHelper.getTables( sqlBinding );
            for( Table table : exprTables ) {
                tables.add( table );
            }
        }
        else {
            Column subjectColumn = columns.get( 0 );
            // Only the table of the first column is taken.
            tables.add( subjectColumn.getTable() );
        }
        List<Table> extraTables = sqlBinding.getExtraTables();
        for( Table extra : extraTables ) {
            // Extra tables are appended after the main ones and skipped when already listed, so no
            // table appears twice.
            if( !tables.contains( extra ) ) {
                tables.add( extra );
            }
        }
        return tables;
    }

    public static void getAllConditions( List<Condition> conditions, ConditionTreeNode node )
    {

        // Depth-first, left to right. Only leaf conditions are collected, and inner nodes
        // contribute nothing of their own.
        if( node == null )
            return;
        if( !isLeaf( node ) ) {
            for( ConditionTreeNode child : node.getChildren() ) {
                getAllConditions( conditions, child );
            }
        }
        else {
            // A leaf with a null condition is skipped by instanceof.
            if( node.getCondition() instanceof Condition )
                conditions.add( node.getCondition() );
        }
    }

    public static boolean isLeaf( ConditionTreeNode node )
    {
        return node.getChildren().size() == 0;
    }

    /**
     * This method returns the business items associated with the given set's condition tree
     * 
     * @param items Set of items associated with the Set's condition tree
     * @param node ConditionTree node
     */
    public static void getConditionTreeObjects( Set<String> items, ConditionTreeNode node )
    {
        if( node == null )
            return;
        if( !isLeaf( node ) ) {
            for( ConditionTreeNode child : node.getChildren() ) {
                getConditionTreeObjects( items, child );
            }
        }
        else {
            // Items go into a Set, so an identifier used by several conditions appears once.
            if( node.getCondition().getItemIdentifier() != null && node.getCondition().getItemIdentifier().length() != 0 ) {
                items.add( node.getCondition().getItemIdentifier() );
            }

            if( node.getCondition() instanceof ComparisonCondition ) {
                ComparisonCondition condition = (ComparisonCondition)node.getCondition();

                if( condition instanceof SetComparisonCondition ) {
                    SetComparisonCondition setCondition = (SetComparisonCondition)condition;
                    // The alias identifier of a referenced business set counts as an item too.
                    items.add( setCondition.getBusinessSetAliasIdentifier() );
                }

                for( Operand operand : condition.getOperands() ) {
                    if( operand instanceof ObjectOperand ) {
                        items.add( ( (ObjectOperand)operand ).getObjectIdentifier() );
                    }
                    else if( operand instanceof SubQueryOperand ) {
                        BOSubQuery boSubQuery = ( (SubQueryOperand)operand ).getSubQuery();
                        for( ResultObject result : boSubQuery.getResultObjects() ) {
                            items.add( result.getIdentifier() );
                        }
                        // Subqueries are walked recursively, so objects in nested condition trees
                        // are also collected.
                        getConditionTreeObjects( items, boSubQuery.getConditionPart().getConditionTree() );
                    }
                }

            }
        }
    }

    public static void updateSet( BusinessSet set, ISetUpdate setUpdate )
    {
        set.setCount( setUpdate.getCount() );
        set.setLastRebuildDate( setUpdate.getLastRefreshDate() );
        set.setNoOfRebuilds( setUpdate.getNoOfRebuilds() );
        set.setLastRefreshPeriod( setUpdate.getLastRefreshedPeriodSeq() );
        for( BusinessStep step : set.getSteps() ) {
            IStepUpdate stepUpdate = setUpdate.getStepUpdates().get( step.getIdentifier() );
            // A count of -1 means the step was not refreshed. Its previous count and refresh date
            // stay.
            if( stepUpdate.getCount() != -1 ) {
                step.setCount( stepUpdate.getCount() );
                step.setRefreshDate( stepUpdate.getLastRefreshDate() );
            }
        }
        // Only the first history update is recorded, and each call appends one new history entry.
        if( setUpdate.getHistoryUpdates().size() > 0 ) {
            IHistoryUpdate historyUpdate = setUpdate.getHistoryUpdates().get( 0 );
            BusinessSetHistory setHistory = BusinesssetFactory.eINSTANCE.createBusinessSetHistory();
            setHistory.setPeriodSequence( historyUpdate.getPeriodSeq() );
            // The values pass through their text form into Integer. A value outside int range
            // throws NumberFormatException.
            setHistory.setCurrentRecords( Integer.valueOf( String.valueOf( historyUpdate.getMembers() ) ) );
            setHistory.setJoiners( Integer.valueOf( String.valueOf( historyUpdate.getJoiners() ) ) );
            setHistory.setLeavers( Integer.valueOf( String.valueOf( historyUpdate.getLeaver() ) ) );
            setHistory.setDeleted( Integer.valueOf( String.valueOf( historyUpdate.getDeleted() ) ) );
            setHistory.setTotalRecords( Integer.valueOf( String.valueOf( historyUpdate.getTotal() ) ) );
            setHistory.setBuildStart( historyUpdate.getStartTime() );
            setHistory.setEndDate( historyUpdate.getEndtime() );
            set.getHistory().add( setHistory );
        }
    }
}
