package com.lanveto.ks_engine.clients;

import com.lanveto.ks_engine.bridge.exception.KSEngineWorkspaceInvalidNameException;
import com.lanveto.ks_engine.query.KSQuery;
import com.lanveto.ks_engine.query.KSQueryParameter;
import com.lanveto.ks_engine.util.KSEngineTools;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * {@link KSQuery} for workspace operations.
 * <p>
 * It takes a query with parameters marked with {@link String#format(String, Object...)} syntax
 * and a list of parameters to validate as storage names or column names and (optionally) insert values for other parameters.
 * <p>
 * Can also handle queries with no parameter placeholders
 */
final class KSWorkspaceQuery extends KSQuery {

    /**
     * Fixed at construction: formatted once, or the raw template when there are no parameters.
     */
    private final String processedQuery;


    /**
     * Type of validation to perform on the parameters passed to this query.
     * Can be either {@link ValidationType#STORAGE_NAME}, {@link ValidationType#COLUMN_NAME}.
     */
    enum ValidationType {
        STORAGE_NAME, COLUMN_NAME;
    }

    /**
     * Constructor to use for parameters of query, assuming they should be validated as names in KS engine
     *
     * @param query
     *         query template with parameters marked with {@link String#format(String, Object...)} syntax as e.g. "%s"
     * @param namesToValidate
     *         list of strings to validate as names in the KS engine. Must be in same order and have same number
     *         of items as the parameters in the query
     */
    KSWorkspaceQuery(String query, String... namesToValidate) throws KSEngineWorkspaceInvalidNameException {
        this(query, ValidationType.STORAGE_NAME, namesToValidate);
    }


    /**
     * Constructor to use for parameters of query, allowing to specify the way they should be validated/formatted
     *
     * @param query
     *         query template with parameters marked with {@link String#format(String, Object...)} syntax as e.g. "%s"
     * @param validationType
     *         the way to validate and format the parameter (see {@link ValidationType})
     * @param namesToValidate
     *         list of strings to validate as names in the KS engine. Must be in same order and have same number
     *         of items as the parameters in the query
     */
    KSWorkspaceQuery(String query, ValidationType validationType, String... namesToValidate) throws KSEngineWorkspaceInvalidNameException {
        // The index follows vararg order, so the first name fills the first placeholder. No names
        // at all means no formatting, and the template is used as is.
        this(query, IntStream.range(0, namesToValidate.length)
                        .mapToObj(i -> new KSQueryParameter(i, namesToValidate[i]))
                        .collect(Collectors.toList()),
                Collections.emptyList(), validationType);
    }

    /**
     * General constructor, allows to specify parameters to validate as names in the KS engine,
     * parameters not meant to be validated and the way validation should be performed.
     *
     * @param query
     *         query template with parameters marked with {@link String#format(String, Object...)} syntax as e.g. "%s"
     * @param parametersToValidate
     *         list of strings to validate as names in the KS engine. Has to have the same indexing wrt. to the query parameters marked for validation.
     *         The list might be smaller than the number of parameters in the query
     * @param parametersNotToValidate
     *         list of strings not to be validated as names in the KS engine. Has to have the same indexing wrt. to the query parameter *not* marked for validation.
     *         The list might be smaller than the number of parameters in the query
     * @param validationType
     *         type of validation for all parameters passed in to the query
     * @throws KSEngineWorkspaceInvalidNameException
     *         if a name in the KS engine is invalid in any of the parameters to validate
     */
    KSWorkspaceQuery(String query, List<KSQueryParameter> parametersToValidate, List<KSQueryParameter> parametersNotToValidate, ValidationType validationType) throws KSEngineWorkspaceInvalidNameException {
        super(query);
        boolean anyParameters = !parametersToValidate.isEmpty() || !parametersNotToValidate.isEmpty();
        if (anyParameters) {
            // One slot per parameter across both lists. Example: two validated and one unchecked
            // give slots 0..2. An index outside that range throws ArrayIndexOutOfBoundsException.
            // A slot left unfilled stays null and is formatted as "null".
            Object[] newParams = new String[parametersToValidate.size() + parametersNotToValidate.size()];

            // perform validation of query parameters, throws KSEngineWorkspaceInvalidNameException if invalid
            for (KSQueryParameter toValidateParam : parametersToValidate) {
                // The first invalid name throws, so no query is built from partly validated input.
                if (validationType == ValidationType.STORAGE_NAME) {
                    newParams[toValidateParam.getIndex()] = KSEngineTools.stripSquareBracketsAndValidateStorageName(toValidateParam.getValue());
                } else { // deriving from public method signatures, we know that in this case it can only be ValidationType.COLUMN_NAME
                    newParams[toValidateParam.getIndex()] = KSEngineTools.stripSquareBracketsAndValidateColumnName(toValidateParam.getValue());
                }
            }

            // add other params unchecked
            for (KSQueryParameter uncheckedParam : parametersNotToValidate) {
               // These are written after the validated values, so an index used in both lists ends
               // up with the unchecked value.
               newParams[uncheckedParam.getIndex()] = uncheckedParam.getValue();
            }

            // More placeholders than values throws MissingFormatArgumentException, and extra
            // values are ignored. A literal percent sign must be written as %% here but not in the
            // no-parameter branch.
            processedQuery = String.format(query, newParams);
        } else {
            // no params
            processedQuery = query;
        }
    }

    @Override
    public String getProcessedQuery() {
        return processedQuery;
    }
}
