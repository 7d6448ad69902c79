# A Python Learner's script. train(data, label, parameters) gets the regular attributes as a pandas data frame, the
# label as a pandas series and the declared parameters as a dict, and returns the model; str(model) describes it.
# apply(model, data) returns one prediction per row of data.
import numpy as np
import pandas as pd


def encode(data, columns=None):
    """The numbers of the data: nominal attributes one-hot encoded, missing values 0."""
    matrix = pd.get_dummies(data, dtype=float).astype(float)
    if columns is not None:
        matrix = matrix.reindex(columns=columns, fill_value=0.0)
    return matrix.fillna(0.0)


class CentroidModel:
    """Nearest class centroid for a nominal label, least squares linear regression for a numerical one."""

    def __init__(self, data, label):
        matrix = encode(data)
        self.columns = list(matrix.columns)
        self.label = label.name
        if pd.api.types.is_numeric_dtype(label):
            design = np.column_stack([matrix.to_numpy(), np.ones(len(matrix))])
            self.coefficients = np.linalg.lstsq(design, label.to_numpy(dtype=float), rcond=None)[0]
            self.centroids = None
        else:
            self.centroids = matrix.groupby(label.astype(object).to_numpy()).mean()

    def predict(self, data):
        matrix = encode(data, self.columns).to_numpy()
        if self.centroids is None:
            return matrix @ self.coefficients[:-1] + self.coefficients[-1]
        distances = ((matrix[:, None, :] - self.centroids.to_numpy()[None, :, :]) ** 2).sum(axis=2)
        return self.centroids.index[distances.argmin(axis=1)]

    def __str__(self):
        if self.centroids is None:
            terms = ' + '.join('%.4g * %s' % term for term in zip(self.coefficients, self.columns))
            return '%s = %s + %.4g' % (self.label, terms, self.coefficients[-1])
        return 'Nearest centroid of the %s values %s' % (self.label, ', '.join(map(str, self.centroids.index)))


def train(data, label, parameters):
    return CentroidModel(data, label)


def apply(model, data):
    return model.predict(data)
